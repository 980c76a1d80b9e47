/*
 * Response with no payload fields. It names a cache file from the request's "no" but never writes
 * one.
 */
package com.calvario.appmarket.httpclient.response;

import android.text.TextUtils;

import com.calvario.appmarket.httpclient.request.BaseRequest;
import com.calvario.appmarket.httpclient.request.EditDataRequest;
import com.calvario.appmarket.util.Constants;
import com.yi.lib.utils.FileUtils;

public class EditDataResponse extends BaseResponse {

    private static final long serialVersionUID = -2191400882653790235L;

    @Override
    public String fetchCacheName(BaseRequest request) {
	String cacheName = "";
	if (request instanceof EditDataRequest) {
	    cacheName = "community-";
	    cacheName += TextUtils.isEmpty(((EditDataRequest) request).no) ? ""
		    : ((EditDataRequest) request).no;
	    cacheName += ".ca";
	}
	return cacheName;
    }

    /**
     * Overridden to do nothing, so fetchFromCache only returns data if some other writer left a
     * file under the same name.
     */
    @Override
    public void saveToCache(String cacheData, BaseRequest request) {
    }

    @Override
    public String fetchFromCache(BaseRequest request) {
	return FileUtils.read(Constants.CACHE_PATH
		+ fetchCacheName(request));
    }
}
