package com.calvario.appmarket.httpclient.response;

import android.text.TextUtils;

import com.calvario.appmarket.bean.GameActivity;
import com.calvario.appmarket.httpclient.request.BaseRequest;
import com.calvario.appmarket.httpclient.request.GameActivityRequest;
import com.calvario.appmarket.util.Constants;
import com.yi.lib.utils.FileUtils;

import java.io.IOException;
import java.util.List;

/**
 * Holds activity entries and caches the raw response text under Constants.CACHE_PATH. The list has
 * no JSONField, so it is bound by its property name, activitylist. The file name comes from the
 * GameActivityRequest's page and optional "no", and both cache methods use it.
 */
public class GameActivityResponse extends BaseResponse {

    private static final long serialVersionUID = -8631060257549983554L;

    private List<GameActivity> activitylist;

    public List<GameActivity> getActivitylist() {
	return activitylist;
    }

    public void setActivitylist(List<GameActivity> activitylist) {
	this.activitylist = activitylist;
    }

    @Override
    public String fetchCacheName(BaseRequest request) {
	String cacheName = "";
	// For curpage 4 and no "g1" the name is "community-4g1.ca"; without no it is "community-4.ca".
	// Other request types get "".
	if (request instanceof GameActivityRequest) {
	    cacheName = "community-"
		    + ((GameActivityRequest) request).curpage;
	    cacheName += TextUtils.isEmpty(((GameActivityRequest) request).no) ? ""
		    : ((GameActivityRequest) request).no;
	    cacheName += ".ca";
	}
	return cacheName;
    }

    @Override
    public void saveToCache(String cacheData, BaseRequest request) {
	// Does nothing for null or empty text; an IOException is printed only.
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
