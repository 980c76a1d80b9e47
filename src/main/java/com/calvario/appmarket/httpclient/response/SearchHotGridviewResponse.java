/*
 * Holds the hot-search result: fastjson fills the word list from the "wordlist" key and the game
 * list from "gamelist" through the annotated setters. The raw response text can be kept on disk
 * under a file name built from the request's no value. saveToCache and fetchFromCache both build
 * the path through fetchCacheName, so a read finds a write only when both get the same kind of
 * request with the same no.
 */
package com.calvario.appmarket.httpclient.response;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.calvario.appmarket.bean.HotGameBean;
import com.calvario.appmarket.bean.HotWordBean;
import com.calvario.appmarket.httpclient.request.BaseRequest;
import com.calvario.appmarket.httpclient.request.SearchgridviewRequest;
import com.calvario.appmarket.util.Constants;
import com.yi.lib.utils.FileUtils;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 热门搜索
 */
public class SearchHotGridviewResponse extends BaseResponse {

	private static final long serialVersionUID = -4604755913314827379L;
	
	private ArrayList<HotWordBean> hotWords;
	private ArrayList<HotGameBean> hotGames;

	public ArrayList<HotWordBean> getHotWords() {
		return hotWords;
	}

	public ArrayList<HotGameBean> gethotGames() {
		return hotGames;
	}


	@JSONField(name = "wordlist")
	public void sethotWords(ArrayList<HotWordBean> hotWords) {
		this.hotWords = hotWords;
	}

	@JSONField(name = "gamelist")
	public void sethotGames(ArrayList<HotGameBean> hotGames) {
		this.hotGames = hotGames;
	}


	@Override
	public String fetchCacheName(BaseRequest request) {
		String cacheName = "";
		// Any other request type leaves the name empty, so the path is the cache directory itself.
		if (request instanceof SearchgridviewRequest) {
			SearchgridviewRequest realRequest = (SearchgridviewRequest) request;

			// Example: no "5" gives "community-5.ca"; an empty no gives "community-.ca".
			cacheName = "community-"
					+ (TextUtils.isEmpty(realRequest.no) ? "" : realRequest.no)
					+ ".ca";
		}
		return cacheName;
	}

	@Override
	public void saveToCache(String cache, BaseRequest request) {
		// Null or empty text is never written, so an earlier cached file stays as it was.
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
