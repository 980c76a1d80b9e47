/*
 * Holds gift entries and caches the raw response text. giftlist has no JSONField, so it binds by
 * its property name. The file name comes from the GameGiftRequest's page and optional "no", and
 * saveToCache and fetchFromCache share that path under Constants.CACHE_PATH.
 */
package com.calvario.appmarket.httpclient.response;

import android.text.TextUtils;

import com.calvario.appmarket.bean.GameGift;
import com.calvario.appmarket.httpclient.request.BaseRequest;
import com.calvario.appmarket.httpclient.request.GameGiftRequest;
import com.calvario.appmarket.util.Constants;
import com.yi.lib.utils.FileUtils;

import java.io.IOException;
import java.util.List;

public class GameGiftResponse extends BaseResponse {

    private static final long serialVersionUID = 5362570253121957187L;

    private List<GameGift> giftlist;

    public List<GameGift> getGiftlist() {
	return giftlist;
    }

    public void setGiftlist(List<GameGift> giftlist) {
	this.giftlist = giftlist;
    }

    @Override
    public String fetchCacheName(BaseRequest request) {
	String cacheName = "";
	// For curpage 2 and no "n" the name is "community-2n.ca"; with no empty it is
	// "community-2.ca". Other request types get "".
	if (request instanceof GameGiftRequest) {
	    cacheName = "community-";
	    cacheName += ((GameGiftRequest) request).curpage;
	    cacheName += TextUtils.isEmpty(((GameGiftRequest) request).no) ? ""
		    : ((GameGiftRequest) request).no;
	    cacheName += ".ca";
	}
	return cacheName;
    }

    @Override
    public void saveToCache(String cacheData, BaseRequest request) {
	// Skips null or empty text; an IOException is printed and swallowed.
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
