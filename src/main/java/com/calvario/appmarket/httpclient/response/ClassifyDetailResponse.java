/*
 * Holds the entries of one category, parsed from the JSON "list" array into AllRankBean items, and
 * caches the raw response text. The file name adds the request's gsid after page and "no", so each
 * category has its own file per page. Reads and writes share the path built under
 * Constants.CACHE_PATH.
 */
package com.calvario.appmarket.httpclient.response;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.calvario.appmarket.bean.AllRankBean;
import com.calvario.appmarket.httpclient.request.BaseRequest;
import com.calvario.appmarket.httpclient.request.ClassifyDetailRequest;
import com.calvario.appmarket.util.Constants;
import com.yi.lib.utils.FileUtils;

import java.io.IOException;
import java.util.ArrayList;

public class ClassifyDetailResponse extends BaseResponse {

    private static final long serialVersionUID = 7822155974715488697L;

    private ArrayList<AllRankBean> allRankBeans;

    public ArrayList<AllRankBean> getClassifyDetailbeans() {
	return allRankBeans;
    }

    @JSONField(name = "list")
    public void setClassifyDetailbeans(ArrayList<AllRankBean> allRankBeans) {
	this.allRankBeans = allRankBeans;
    }

    @Override
    public String fetchCacheName(BaseRequest request) {
	String cacheName = "";
	// For curpage 1, no "abc" and gsid 7 the name is "community-1abc7.ca". gsid is appended with
	// no emptiness check, unlike no.
	if (request instanceof ClassifyDetailRequest) {
	    cacheName = "community-"
		    + ((ClassifyDetailRequest) request).curpage;
	    cacheName += TextUtils
		    .isEmpty(((ClassifyDetailRequest) request).no) ? ""
		    : ((ClassifyDetailRequest) request).no;
	    cacheName += ((ClassifyDetailRequest) request).gsid;
	    cacheName += ".ca";
	}
	return cacheName;
    }

    @Override
    public void saveToCache(String cacheData, BaseRequest request) {
	// Null or empty text is skipped; write errors are printed only.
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
