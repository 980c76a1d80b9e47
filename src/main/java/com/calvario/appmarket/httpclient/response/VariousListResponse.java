/*
 * Holds a generic item list that fastjson fills from the "list" key, and caches the raw response
 * text per page. The file name comes from the request's curpage and no values through
 * fetchCacheName. Both saveToCache and fetchFromCache call it, so a read matches a write only for
 * the same page and no.
 */
package com.calvario.appmarket.httpclient.response;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.calvario.appmarket.bean.VariousBean;
import com.calvario.appmarket.httpclient.request.BaseRequest;
import com.calvario.appmarket.httpclient.request.VariousListRequest;
import com.calvario.appmarket.util.Constants;
import com.yi.lib.utils.FileUtils;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 列表
 */
public class VariousListResponse extends BaseResponse {

	private static final long serialVersionUID = -7311535117229618125L;

	private ArrayList<VariousBean> variousBeans;

	public ArrayList<VariousBean> getVariousListBeans() {
		return variousBeans;
	}

	@JSONField(name = "list")
	public void setVariousListBeans(ArrayList<VariousBean> SearchlistBeans) {
		this.variousBeans = SearchlistBeans;
	}

	@Override
	public String fetchCacheName(BaseRequest request) {
		String cacheName = "";
		if (request instanceof VariousListRequest) {
			VariousListRequest realRequest = (VariousListRequest) request;

			// Example: curpage 1 and no "8" give "community-18.ca"; with an empty no the result is
			// "community-1.ca".
			cacheName = "community-"
					+ realRequest.curpage
					+ (TextUtils.isEmpty(realRequest.no) ? "" : realRequest.no)
					+ ".ca";
		}
		return cacheName;
	}

	@Override
	public void saveToCache(String cache, BaseRequest request) {
		// Null or empty text is not written.
		if (!TextUtils.isEmpty(cache)) {
			try {
				FileUtils.copyString(cache, Constants.CACHE_PATH
						+ this.fetchCacheName(request));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public String fetchFromCache(BaseRequest request) {
		String result = FileUtils.read(Constants.CACHE_PATH
				+ this.fetchCacheName(request));

		return result;
	}

}
