/*
 * Holds NetGameGift entries from the reply's giftlist key and caches the raw reply per page.
 * fetchCacheName builds the file name from a NetGameGiftRequest's curpage and no. saveToCache and
 * fetchFromCache both place that name under Constants.CACHE_PATH.
 */
package com.calvario.appmarket.httpclient.response;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.calvario.appmarket.bean.NetGameGift;
import com.calvario.appmarket.httpclient.request.BaseRequest;
import com.calvario.appmarket.httpclient.request.NetGameGiftRequest;
import com.calvario.appmarket.util.Constants;
import com.yi.lib.utils.FileUtils;

import java.io.IOException;
import java.util.List;

/**
 * @class NetGameGiftResponse
 * @brief 网游礼包
 */
public class NetGameGiftResponse extends BaseResponse {

	private static final long serialVersionUID = 6268957509851125228L;

	/**
	 * The JSON key is giftlist, not list as in most other responses here.
	 */
	@JSONField(name = "giftlist")
	private List<NetGameGift> gameGifts;

	public List<NetGameGift> getGameGifts() {
		return gameGifts;
	}

	public void setGameGifts(List<NetGameGift> gameGifts) {
		this.gameGifts = gameGifts;
	}
	
	@Override
	public String fetchCacheName(BaseRequest request) {
		// Any request that is not a NetGameGiftRequest leaves the name empty, so the path is
		// CACHE_PATH alone.
		String cacheName = "";
		if (request instanceof NetGameGiftRequest) {
			NetGameGiftRequest netGameGiftRequest=(NetGameGiftRequest) request;
			// curpage 2 with no "8" gives community-28.ca, and a null or empty no drops to
			// community-2.ca.
			cacheName = "community-"+netGameGiftRequest.curpage + (TextUtils.isEmpty(netGameGiftRequest.no) ? "" : netGameGiftRequest.no)
					+ ".ca";
		}
		return cacheName;
	}
	@Override
	public void saveToCache(String cache, BaseRequest request) {
		// Blank or null text is never written over a cached copy.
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
