/*
 * Carries the full search result as rank beans. fastjson fills the list from the "list" key
 * through the annotated setter, and without that key the getter returns null.
 */
package com.calvario.appmarket.httpclient.response;

import com.alibaba.fastjson.annotation.JSONField;
import com.calvario.appmarket.bean.AllRankBean;

import java.util.ArrayList;

/**
 * 全部结果
 */
public class SearchResultResponse  extends BaseResponse{
	
	private static final long serialVersionUID = -7047668512754026009L;
	private ArrayList<AllRankBean> SearchlistBeans;
	

	public ArrayList<AllRankBean> getSearchListBeans() {
		return SearchlistBeans;
	}
	

	@JSONField(name = "list")
	public void setSearchListBeans(ArrayList<AllRankBean> SearchlistBeans) {
		this.SearchlistBeans = SearchlistBeans;
	}

}
