/*
 * Holds the Coin list parsed from the reply's list key and caches the raw reply text in a file.
 * The file name comes from a MyCoinRequest's no field, and saving and reading both resolve it
 * under Constants.CACHE_PATH.
 */
package com.calvario.appmarket.httpclient.response;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.calvario.appmarket.bean.Coin;
import com.calvario.appmarket.httpclient.request.BaseRequest;
import com.calvario.appmarket.httpclient.request.MyCoinRequest;
import com.calvario.appmarket.util.Constants;
import com.yi.lib.utils.FileUtils;

import java.io.IOException;
import java.util.List;

/**
 * @class MyCoinResponse
 */
public class MyCoinResponse extends BaseResponse {

	private static final long serialVersionUID = -7981712884768989L;

	@JSONField(name = "list")
	private List<Coin> coin;

	public List<Coin> getCoin() {
		return coin;
	}

	public void setCoin(List<Coin> coin) {
		this.coin = coin;
	}

	@Override
	public String fetchCacheName(BaseRequest request) {
		// Any request that is not a MyCoinRequest leaves the name empty, so the path is CACHE_PATH
		// with nothing appended.
		String cacheName = "";
		if (request instanceof MyCoinRequest) {
			MyCoinRequest homeRequest = (MyCoinRequest) request;
			// A no of "5" yields community-5.ca, and a null or empty no yields community-.ca.
			cacheName = "community-"
					+ (TextUtils.isEmpty(homeRequest.no) ? "" : homeRequest.no)
					+ ".ca";
		}
		return cacheName;
	}

	@Override
	public void saveToCache(String cache, BaseRequest request) {
		// Null or empty text is never written, which keeps any earlier cached copy.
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
