/*
 * Holds installed-game entries from the JSON "list" array and caches the raw response text under
 * Constants.CACHE_PATH. The cache name depends only on the request's "no", with no page number.
 * fetchFromCache reads back what saveToCache wrote for an equal "no".
 */
package com.calvario.appmarket.httpclient.response;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.calvario.appmarket.bean.InstallGameinfo;
import com.calvario.appmarket.httpclient.request.AlreadyInstallRequest;
import com.calvario.appmarket.httpclient.request.BaseRequest;
import com.calvario.appmarket.util.Constants;
import com.yi.lib.utils.FileUtils;

import java.io.IOException;
import java.util.ArrayList;

public class AlreadyInstallResponse extends BaseResponse {

    private static final long serialVersionUID = 2216719681807672004L;

    /**
     * Starts as an empty list rather than null, though a parsed null passed to the setter replaces
     * it.
     */
    private ArrayList<InstallGameinfo> installGameinfos = new ArrayList<InstallGameinfo>();

    public ArrayList<InstallGameinfo> getInstallGameinfos() {
	return installGameinfos;
    }

    @JSONField(name = "list")
    public void setInstallGameinfos(ArrayList<InstallGameinfo> installGameinfos) {
	this.installGameinfos = installGameinfos;
    }

    @Override
    public String fetchCacheName(BaseRequest request) {
	String cacheName = "";
	// With no "abc" the name is "community-abc.ca", with no empty it is "community-.ca", and a
	// request of another type gives "".
	if (request instanceof AlreadyInstallRequest) {
	    cacheName = "community-";
	    cacheName += TextUtils.isEmpty(((AlreadyInstallRequest) request).no) ? ""
		    : ((AlreadyInstallRequest) request).no;
	    cacheName += ".ca";
	}
	return cacheName;
    }

    @Override
    public void saveToCache(String cacheData, BaseRequest request) {
	// Skips null or empty text; a failed write is printed and swallowed.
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
