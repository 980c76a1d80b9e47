/*
 * Holds notice entries and keeps the raw response text in a cache file. noticelist has no
 * JSONField and binds by its property name. The name is built from the GameNoticeRequest's page
 * and optional "no", and both cache methods resolve it under Constants.CACHE_PATH.
 */
package com.calvario.appmarket.httpclient.response;

import android.text.TextUtils;

import com.calvario.appmarket.bean.GameNotice;
import com.calvario.appmarket.httpclient.request.BaseRequest;
import com.calvario.appmarket.httpclient.request.GameNoticeRequest;
import com.calvario.appmarket.util.Constants;
import com.yi.lib.utils.FileUtils;

import java.io.IOException;
import java.util.List;

public class GameNoticeResponse extends BaseResponse {

    private static final long serialVersionUID = -9147359028132525452L;

    private List<GameNotice> noticelist;

    public List<GameNotice> getNoticelist() {
	return noticelist;
    }

    public void setNoticelist(List<GameNotice> noticelist) {
	this.noticelist = noticelist;
    }

    @Override
    public String fetchCacheName(BaseRequest request) {
	String cacheName = "";
	// For curpage 5 and no "k" the name is "community-5k.ca"; with no null it is "community-5.ca".
	// A request of another type gives "".
	if (request instanceof GameNoticeRequest) {
	    cacheName = "community-"
		    + ((GameNoticeRequest) request).curpage;
	    cacheName += TextUtils.isEmpty(((GameNoticeRequest) request).no) ? ""
		    : ((GameNoticeRequest) request).no;
	    cacheName += ".ca";
	}
	return cacheName;
    }

    @Override
    public void saveToCache(String cacheData, BaseRequest request) {
	// Null or empty text is skipped; a failed write is printed and not passed on.
	if (!TextUtils.isEmpty(cacheData)) {
	    try {
		FileUtils.copyString(cacheData, Constants.CACHE_PATH
			+ fetchCacheName(request));
	    } catch (IOException e) {
		e.printStackTrace();
	    }
	}
    }

    @Override
    public String fetchFromCache(BaseRequest request) {
	return FileUtils.read(Constants.CACHE_PATH
		+ fetchCacheName(request));
    }

}
