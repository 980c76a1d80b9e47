/*
 * Holds the games recommended on the guest home screen. fastjson fills the list from the "list"
 * key, and the class also has public msg and no fields. getMsg is overridden to return this
 * class's own msg field. The raw response text is cached in a file named from the request's no
 * value, which saveToCache and fetchFromCache both build through fetchCacheName.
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

/**
 * 游客主界面推荐的游戏
 */
public class TouristGetLaShopResponse extends BaseResponse {

	private static final long serialVersionUID = -4737472977354326647L;

	public String msg;
	public String no;
	
	/**
	 * Starts as an empty list, so when the response has no "list" key the getter gives an empty
	 * list rather than null.
	 */
	private ArrayList<LaShopInfo> laShopinfos = new ArrayList<LaShopInfo>();

	public ArrayList<LaShopInfo> getInstallGameinfos() {
		return laShopinfos;
	}

	@JSONField(name = "list")
	public void setInstallGameinfos(ArrayList<LaShopInfo> laShopinfos) {
		this.laShopinfos = laShopinfos;
	}
	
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
		// Only a GetLaShopRequest yields a name; any other request leaves it empty. Example: no
		// "3" gives "community-3.ca".
		if (request instanceof GetLaShopRequest) {
			GetLaShopRequest realRequest = (GetLaShopRequest) request;

			cacheName = "community-"
					+ (TextUtils.isEmpty(realRequest.no) ? "" : realRequest.no)
					+ ".ca";
		}
		return cacheName;
	}

	@Override
	public void saveToCache(String cache, BaseRequest request) {
		// Null or empty text is not written, so an earlier file stays.
		if (!TextUtils.isEmpty(cache)) {
			try {
				FileUtils.copyString(cache, Constants.CACHE_PATH
						+ this.fetchCacheName(request));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public String fetchFromCache(BaseRequest request) {
		String result = FileUtils.read(Constants.CACHE_PATH
				+ this.fetchCacheName(request));

		return result;
	}
}
