/*
 * Holds the login reply's ispush flag and keeps the raw reply text in a file cache. fetchCacheName
 * derives a file name from a LoginRequest. saveToCache and fetchFromCache both append that name to
 * Constants.CACHE_PATH, so a write and a later read for an equal request use the same file.
 */
package com.calvario.appmarket.httpclient.response;

import android.text.TextUtils;

import com.calvario.appmarket.httpclient.request.BaseRequest;
import com.calvario.appmarket.httpclient.request.LoginRequest;
import com.calvario.appmarket.util.Constants;
import com.yi.lib.utils.FileUtils;

import java.io.IOException;

/**
 * @class LoginResponse
 * @brief 登录响应类
 */
public class LoginResponse extends BaseResponse {

	private static final long serialVersionUID = -7981712884768989731L;
	private boolean ispush;

	/**
	 * @method isIspush
	 * @return 返回 boolean 的 ispush 属性
	 */
	public boolean isIspush() {
		return ispush;
	}

	/**
	 * @method setIspush
	 * @param ispush 对 ispush 属性进行赋值的 boolean 值
	 */
	public void setIspush(boolean ispush) {
		this.ispush = ispush;
	}

	@Override
	public String fetchCacheName(BaseRequest request) {
		// Any request that is not a LoginRequest leaves the name empty, so the path is
		// Constants.CACHE_PATH with nothing appended.
		String cacheName = "";
		if (request instanceof LoginRequest) {
			LoginRequest loginRequest = (LoginRequest) request;
			// A null or empty no gives community-.ca, and a no of "42" gives community-42.ca.
			cacheName = "community-"
					+ (TextUtils.isEmpty(loginRequest.no) ? "" : loginRequest.no) + ".ca";
		}
		return cacheName;
	}

	@Override
	public void saveToCache(String cache, BaseRequest request) {
		// Null or empty text is skipped, so an empty reply never replaces a cached copy.
		if (!TextUtils.isEmpty(cache)) {
			try {
				FileUtils.copyString(cache, Constants.CACHE_PATH
						+ fetchCacheName(request));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public String fetchFromCache(BaseRequest request) {
		return FileUtils.read(Constants.CACHE_PATH + fetchCacheName(request));
	}
}
