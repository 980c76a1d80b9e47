/*
 * Carries RangeInfo entries that fastjson parses from the reply's list key into rangeinfo. It adds
 * no cache overrides of its own.
 */
package com.calvario.appmarket.httpclient.response;

import com.alibaba.fastjson.annotation.JSONField;
import com.calvario.appmarket.bean.RangeInfo;

import java.util.List;

/**
 * @class RangeInfoResponse
 * @brief 开服详情
 */
public class RangeInfoResponse extends BaseResponse {

	private static final long serialVersionUID = -798171288689897L;
	
	@JSONField(name = "list")
	private List<RangeInfo> rangeinfo;

	public List<RangeInfo> getRangeinfo() {
		return rangeinfo;
	}

	public void setRangeinfo(List<RangeInfo> rangeinfo) {
		this.rangeinfo = rangeinfo;
	}
	
}
