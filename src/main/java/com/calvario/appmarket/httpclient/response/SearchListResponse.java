/*
 * Carries one list of rank beans for hot-word, suggestion and full searches. fastjson binds the
 * "list" key through the annotated setter, and when that key is absent the getter returns null.
 */
package com.calvario.appmarket.httpclient.response;

import com.alibaba.fastjson.annotation.JSONField;
import com.calvario.appmarket.bean.AllRankBean;

import java.util.ArrayList;

/**
 * 热词搜索、联想、全部结果
 */
public class SearchListResponse  extends BaseResponse{
	
	private static final long serialVersionUID = -3315212226887136833L;
	private ArrayList<AllRankBean> SearchlistBeans;
	

	public ArrayList<AllRankBean> getSearchListBeans() {
		return SearchlistBeans;
	}
	

	@JSONField(name = "list")
	public void setSearchListBeans(ArrayList<AllRankBean> SearchlistBeans) {
		this.SearchlistBeans = SearchlistBeans;
	}

}
