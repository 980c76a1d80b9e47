/*
 * Holds a ranked list parsed from the JSON "list" array and keeps a file copy of the raw response
 * text. fetchCacheName builds a file name from the page and the optional "no" of an
 * AllRankListRequest. saveToCache and fetchFromCache both put Constants.CACHE_PATH in front of
 * that name, so the same request writes and reads the same file.
 */
package com.calvario.appmarket.httpclient.response;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.calvario.appmarket.bean.AllRankBean;
import com.calvario.appmarket.httpclient.request.AllRankListRequest;
import com.calvario.appmarket.httpclient.request.BaseRequest;
import com.calvario.appmarket.util.Constants;
import com.yi.lib.utils.FileUtils;

import java.io.IOException;
import java.util.ArrayList;

public class AllRankListResponse extends BaseResponse {

    private static final long serialVersionUID = 2216719681807672004L;

    private ArrayList<AllRankBean> allRankBeans;

    public ArrayList<AllRankBean> getAllRankBeans() {
	return allRankBeans;
    }

    @JSONField(name = "list")
    public void setAllRankBeans(ArrayList<AllRankBean> allRankBeans) {
	this.allRankBeans = allRankBeans;
    }

    @Override
    public String fetchCacheName(BaseRequest request) {
	String cacheName = "";
	// For curpage 2 and no "abc" the name is "community-2abc.ca"; with no null or empty it is
	// "community-2.ca". Any other request type, or null, gives an empty name.
	if (request instanceof AllRankListRequest) {
	    cacheName = "community-"
		    + ((AllRankListRequest) request).curpage;
	    cacheName += TextUtils.isEmpty(((AllRankListRequest) request).no) ? ""
		    : ((AllRankListRequest) request).no;
	    cacheName += ".ca";
	}
	return cacheName;
    }

    @Override
    public void saveToCache(String cacheData, BaseRequest request) {
	// Null or empty text is skipped, so an existing file is not overwritten by it; an IOException
	// is only printed, and the caller is not told.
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
