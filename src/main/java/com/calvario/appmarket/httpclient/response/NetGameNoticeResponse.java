/*
 * Holds NetGameNotice entries from the reply's noticelist key and caches the raw reply per page.
 * The cache name comes from a NetGameNoticeRequest's curpage and no, and saveToCache and
 * fetchFromCache both resolve it under Constants.CACHE_PATH, so they read and write the same file.
 */
package com.calvario.appmarket.httpclient.response;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.calvario.appmarket.bean.NetGameNotice;
import com.calvario.appmarket.httpclient.request.BaseRequest;
import com.calvario.appmarket.httpclient.request.NetGameNoticeRequest;
import com.calvario.appmarket.util.Constants;
import com.yi.lib.utils.FileUtils;

import java.io.IOException;
import java.util.List;

/**
 * @class NetGameNoticeResponse
 * @brief 公告
 */
public class NetGameNoticeResponse extends BaseResponse {

	private static final long serialVersionUID = -7981712884768989731L;

	@JSONField(name="noticelist")
	private List<NetGameNotice> notices;

	public List<NetGameNotice> getNotices() {
		return notices;
	}

	public void setNotices(List<NetGameNotice> notices) {
		this.notices = notices;
	}

	@Override
	public String fetchCacheName(BaseRequest request) {
		// Any request that is not a NetGameNoticeRequest gives an empty name, and the path is
		// CACHE_PATH alone.
		String cacheName = "";
		if (request instanceof NetGameNoticeRequest) {
			NetGameNoticeRequest netGameNoticeRequest = (NetGameNoticeRequest) request;
			// No separator is inserted, so curpage 4 with no "1" gives community-41.ca, and
			// curpage 4 with an empty no gives community-4.ca.
			cacheName = "community-" +netGameNoticeRequest.curpage+ (TextUtils.isEmpty(netGameNoticeRequest.no) ? "" : netGameNoticeRequest.no) + ".ca";
		}
		return cacheName;
	}

	@Override
	public void saveToCache(String cache, BaseRequest request) {
		// Null or empty text is skipped, so an earlier cached copy stays.
		if (!TextUtils.isEmpty(cache)) {
			try {
				FileUtils.copyString(cache, Constants.CACHE_PATH
						+ fetchCacheName(request));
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
