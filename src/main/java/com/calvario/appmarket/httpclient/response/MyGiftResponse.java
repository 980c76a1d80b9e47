/*
 * Holds MyGift entries from the reply's list key and caches the raw reply per page and no. The
 * name built by fetchCacheName from a MyGiftRequest is shared by saveToCache and fetchFromCache,
 * so a read finds what a save with an equal request wrote.
 */
package com.calvario.appmarket.httpclient.response;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.calvario.appmarket.bean.MyGift;
import com.calvario.appmarket.httpclient.request.BaseRequest;
import com.calvario.appmarket.httpclient.request.MyGiftRequest;
import com.calvario.appmarket.util.Constants;
import com.yi.lib.utils.FileUtils;

import java.io.IOException;
import java.util.List;

/**
 * @class MyGiftResponse
 */
public class MyGiftResponse extends BaseResponse {

	private static final long serialVersionUID = 8434476888619040939L;
	
	@JSONField(name = "list")
	private List<MyGift> gifts;

	public List<MyGift> getGifts() {
		return gifts;
	}

	public void setGifts(List<MyGift> gifts) {
		this.gifts = gifts;
	}
	
	@Override
	public String fetchCacheName(BaseRequest request) {
		String cacheName = "";
		if (request instanceof MyGiftRequest) {
			MyGiftRequest gameRequest = (MyGiftRequest) request;
			// curpage comes first, followed by no, so curpage 3 with no "7" gives community-37.ca,
			// and curpage 3 with an empty no gives community-3.ca.
			cacheName = "community-" +gameRequest.curpage + (TextUtils.isEmpty(gameRequest.no) ? "" : gameRequest.no)  + ".ca";
		}
		return cacheName;
	}
	@Override
	public void saveToCache(String cache, BaseRequest request) {
		// Null or empty text is skipped, so an earlier cached copy survives.
		if (!TextUtils.isEmpty(cache)) {
			try {
				FileUtils.copyString(cache, Constants.CACHE_PATH + fetchCacheName(request));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public String fetchFromCache(BaseRequest request) {
		return FileUtils.read(Constants.CACHE_PATH + fetchCacheName(request));
	}
}
