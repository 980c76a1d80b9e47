/*
 * Holds category entries from the JSON "list" array and keeps the raw response text in a cache
 * file. The name comes from the ClassifyListRequest's page and optional "no". saveToCache and
 * fetchFromCache both resolve it under Constants.CACHE_PATH, so they meet on the same file.
 */
package com.calvario.appmarket.httpclient.response;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.calvario.appmarket.bean.ClassifyBean;
import com.calvario.appmarket.httpclient.request.BaseRequest;
import com.calvario.appmarket.httpclient.request.ClassifyListRequest;
import com.calvario.appmarket.util.Constants;
import com.yi.lib.utils.FileUtils;

import java.io.IOException;
import java.util.ArrayList;

public class ClassifListResponse extends BaseResponse {

    private static final long serialVersionUID = 1341495905714520954L;

    private ArrayList<ClassifyBean> classifyBeans;

    public ArrayList<ClassifyBean> getClassifBeans() {
	return classifyBeans;
    }

    @JSONField(name = "list")
    public void setClassifyBeans(ArrayList<ClassifyBean> classifyBeans) {
	this.classifyBeans = classifyBeans;
    }

    @Override
    public String fetchCacheName(BaseRequest request) {
	String cacheName = "";
	// For curpage 3 and no "x" the name is "community-3x.ca"; with no empty it is
	// "community-3.ca". Other request types get "".
	if (request instanceof ClassifyListRequest) {
	    cacheName = "community-"
		    + ((ClassifyListRequest) request).curpage;
	    cacheName += TextUtils.isEmpty(((ClassifyListRequest) request).no) ? ""
		    : ((ClassifyListRequest) request).no;
	    cacheName += ".ca";
	}
	return cacheName;
    }

    @Override
    public void saveToCache(String cacheData, BaseRequest request) {
	// Empty or null text is not written; an IOException is printed and dropped.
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
