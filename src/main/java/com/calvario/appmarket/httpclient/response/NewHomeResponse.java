/*
 * Holds the home-page reply as three lists keyed addlist, clist and newgame, and caches the raw
 * reply text on disk. fetchCacheName turns a HomeRequest's no into a file name. saveToCache writes
 * to that name under Constants.CACHE_PATH, and fetchFromCache reads from it there.
 */
package com.calvario.appmarket.httpclient.response;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.calvario.appmarket.bean.AddlistItem;
import com.calvario.appmarket.bean.ClistItem;
import com.calvario.appmarket.bean.NewGameItem;
import com.calvario.appmarket.httpclient.request.BaseRequest;
import com.calvario.appmarket.httpclient.request.HomeRequest;
import com.calvario.appmarket.util.Constants;
import com.yi.lib.utils.FileUtils;

import java.io.IOException;
import java.util.List;

/**
 * @class NewHomeResponse
 * @brief 最新首页
 */
public class NewHomeResponse extends BaseResponse {

	private static final long serialVersionUID = -7981712884768989L;

	/**
	 * Each list is bound by its JSON key through fastjson, and the field names match the keys.
	 */
	@JSONField(name = "addlist")
	private List<AddlistItem> addlist;
	@JSONField(name = "clist")
	private List<ClistItem> clist;
	@JSONField(name = "newgame")
	private List<NewGameItem> newgame;

	public List<AddlistItem> getAddlist() {
		return addlist;
	}

	public void setAddlist(List<AddlistItem> addlist) {
		this.addlist = addlist;
	}

	public List<ClistItem> getClist() {
		return clist;
	}

	public void setClist(List<ClistItem> clist) {
		this.clist = clist;
	}

	public List<NewGameItem> getNewgame() {
		return newgame;
	}

	public void setNewgame(List<NewGameItem> newgame) {
		this.newgame = newgame;
	}

	@Override
	public String fetchCacheName(BaseRequest request) {
		// Any request that is not a HomeRequest gives an empty name, so the path is CACHE_PATH
		// alone.
		String cacheName = "";
		if (request instanceof HomeRequest) {
			HomeRequest homeRequest = (HomeRequest) request;
			// A no of "10" gives community-10.ca, and a null or empty no gives community-.ca.
			// There is no page part, so one file holds the cached home page for each no.
			cacheName = "community-"
					+ (TextUtils.isEmpty(homeRequest.no) ? "" : homeRequest.no)
					+ ".ca";
		}
		return cacheName;
	}

	@Override
	public void saveToCache(String cache, BaseRequest request) {
		// Blank text is never written, which protects the last good cached copy.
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
