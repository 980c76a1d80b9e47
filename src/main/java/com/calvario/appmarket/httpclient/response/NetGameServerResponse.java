/*
 * Holds server-list entries from the reply's testlist key and caches the raw reply per page. The
 * entries are parsed as NetGameNotice beans, the same type that the noticelist response uses.
 * fetchCacheName derives the file name from a NetGameServerRequest's curpage and no. saveToCache
 * and fetchFromCache both resolve that name under Constants.CACHE_PATH.
 */
package com.calvario.appmarket.httpclient.response;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.calvario.appmarket.bean.NetGameNotice;
import com.calvario.appmarket.httpclient.request.BaseRequest;
import com.calvario.appmarket.httpclient.request.NetGameServerRequest;
import com.calvario.appmarket.util.Constants;
import com.yi.lib.utils.FileUtils;

import java.io.IOException;
import java.util.List;

/**
 * @class NetGameServerResponse
 * @brief 网游开服表
 */
public class NetGameServerResponse extends BaseResponse {

	private static final long serialVersionUID = 3494207593884094986L;

	@JSONField(name="testlist")
	private List<NetGameNotice> gameServers;

	public List<NetGameNotice> getGameServers() {
		return gameServers;
	}

	public void setGameServers(List<NetGameNotice> gameServers) {
		this.gameServers = gameServers;
	}
	
	@Override
	public String fetchCacheName(BaseRequest request) {
		// Any request that is not a NetGameServerRequest leaves the name empty, and the path is
		// CACHE_PATH alone.
		String cacheName = "";
		if (request instanceof NetGameServerRequest) {
			NetGameServerRequest netGameServerRequest=(NetGameServerRequest) request;
			// curpage 1 with no "6" gives community-16.ca, and an empty no gives community-1.ca.
			cacheName = "community-"+netGameServerRequest.curpage + (TextUtils.isEmpty(netGameServerRequest.no) ? "" : netGameServerRequest.no)
					+ ".ca";
		}
		return cacheName;
	}
	@Override
	public void saveToCache(String cache, BaseRequest request) {
		// Null or empty text is skipped, so the previous cached file stays.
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
