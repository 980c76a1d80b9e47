/*
 * Carries a list of HotWord beans that fastjson fills from the reply's list key. It adds no cache
 * overrides of its own.
 */
package com.calvario.appmarket.httpclient.response;

import com.alibaba.fastjson.annotation.JSONField;
import com.calvario.appmarket.bean.HotWord;

import java.util.List;

/**
 * @class LoginStatisticResponse
 * @brief 热词统计
 */
public class LoginStatisticResponse extends BaseResponse {

	private static final long serialVersionUID = -79817989731L;
	
	@JSONField(name="list")
	private List<HotWord> list;

	public List<HotWord> getList() {
		return list;
	}

	public void setList(List<HotWord> list) {
		this.list = list;
	}
}
