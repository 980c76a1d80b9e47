/*
 * Holds a ranking list that fastjson fills from the "gtypelist" key. It also keeps the raw
 * response text in a cache file whose name is built from the request's curpage, no and gid values.
 * saveToCache and fetchFromCache both derive the path through fetchCacheName, so a read finds a
 * write only for an equal request.
 */
package com.calvario.appmarket.httpclient.response;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.calvario.appmarket.bean.AllRankBean;
import com.calvario.appmarket.httpclient.request.BaseRequest;
import com.calvario.appmarket.httpclient.request.SomebodyplayListRequest;
import com.calvario.appmarket.util.Constants;
import com.yi.lib.utils.FileUtils;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 全部排行
 */
public class SomebodyplayListResponse extends BaseResponse {
	private static final long serialVersionUID = 2216719681807672004L;
	private ArrayList<AllRankBean> allRankBeans;

	public ArrayList<AllRankBean> getSomebodyplayList() {
		return allRankBeans;
	}

	@JSONField(name = "gtypelist")
	public void setSomebodyplayList(ArrayList<AllRankBean> allRankBeans) {
		this.allRankBeans = allRankBeans;
	}

	@Override
	public String fetchCacheName(BaseRequest request) {
		String cacheName = "";
		if (request instanceof SomebodyplayListRequest) {
			SomebodyplayListRequest realRequest = (SomebodyplayListRequest) request;

			// Parts are joined with no separator: curpage 2, no "a" and gid 7 give
			// "community-2a7.ca".
			cacheName = "community-"
					+ realRequest.curpage
					  + (TextUtils.isEmpty(realRequest.no) ? ""
							: realRequest.no) + realRequest.gid + ".ca";
		}
		return cacheName;
	}

	@Override
	public void saveToCache(String cache, BaseRequest request) {
		// Empty text is skipped, leaving any earlier file untouched.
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
