/*
 * Holds a list of LaShopInfo entries read from the JSON key "list", together with errmsg, msg and
 * no strings. It caches the raw response text under a name built only from a GetLaShopRequest's
 * no. saveToCache and fetchFromCache both derive the path from fetchCacheName, so no page number
 * is part of the cached file name.
 */
package com.calvario.appmarket.httpclient.response;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.calvario.appmarket.bean.LaShopInfo;
import com.calvario.appmarket.httpclient.request.BaseRequest;
import com.calvario.appmarket.httpclient.request.GetLaShopRequest;
import com.calvario.appmarket.util.Constants;
import com.yi.lib.utils.FileUtils;

import java.io.IOException;
import java.util.ArrayList;

public class GetLaShopResponse extends BaseResponse {
	
	private static final long serialVersionUID = -6782430255084498965L;
	public String errmsg;
	public String msg;
	public String no;
	
    /**
     * Starts as an empty list, so the getter returns a non-null list until the setter replaces it,
     * possibly with null.
     */
    private ArrayList<LaShopInfo> laShopinfos = new ArrayList<LaShopInfo>();

	public ArrayList<LaShopInfo> getInstallGameinfos() {
		return laShopinfos;
	}
	
    /**
     * The annotation sits on the setter, so fastjson reads the "list" key into laShopinfos even
     * though the accessor names differ.
     */
    @JSONField(name = "list")
	public void setInstallGameinfos(ArrayList<LaShopInfo> laShopinfos) {
		this.laShopinfos = laShopinfos;
	}

	public String getErrmsg() {
		return errmsg;
	}

	public void setErrmsg(String errmsg) {
		this.errmsg = errmsg;
	}

	/**
	 * Overrides the inherited getMsg to return this class's own public msg field.
	 */
	@Override
	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}


    @Override
    public String fetchCacheName(BaseRequest request) {
        String cacheName = "";
        if (request instanceof GetLaShopRequest) {
            GetLaShopRequest req = (GetLaShopRequest)request;
            // Only no is used: no "5" gives "community-5.ca", and a null or empty no gives
            // "community-.ca".
            cacheName = "community-" + (TextUtils.isEmpty(req.no) ? "" : req.no) + ".ca";
        }
        return cacheName;
    }

    @Override
    public void saveToCache(String cacheStr, BaseRequest request) {
        // Null or empty text is skipped, and an IOException is printed, not rethrown.
        if (!TextUtils.isEmpty(cacheStr)) {
            try {
                FileUtils.copyString(cacheStr, Constants.CACHE_PATH + fetchCacheName(request));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String fetchFromCache(BaseRequest request) {
        String cacheStr = "";
        cacheStr = FileUtils.read(Constants.CACHE_PATH + fetchCacheName(request));
        return cacheStr;
    }
}
