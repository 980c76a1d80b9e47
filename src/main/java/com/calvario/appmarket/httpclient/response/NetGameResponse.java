/*
 * Holds the online-game page reply as three lists: Carousel items from list, recommends from jlist
 * and topGames from tlist. It also caches the raw reply text on disk. The file name comes from a
 * NetGameRequest's no alone, and saveToCache and fetchFromCache both prefix it with
 * Constants.CACHE_PATH.
 */
package com.calvario.appmarket.httpclient.response;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.calvario.appmarket.bean.Carousel;
import com.calvario.appmarket.bean.Recommend;
import com.calvario.appmarket.httpclient.request.BaseRequest;
import com.calvario.appmarket.httpclient.request.NetGameRequest;
import com.calvario.appmarket.util.Constants;
import com.yi.lib.utils.FileUtils;

import java.io.IOException;
import java.util.List;

/**
 * @class NetGameResponse
 * @brief 网游游戏
 */
public class NetGameResponse extends BaseResponse {

	private static final long serialVersionUID = -7981712884768989731L;

	@JSONField(name = "list")
	private List<Carousel> carousels;
	/**
	 * recommends and topGames share the Recommend type, so only the JSON key (jlist or tlist)
	 * decides which list an entry lands in.
	 */
	@JSONField(name = "jlist")
	private List<Recommend> recommends;
	@JSONField(name = "tlist")
	private List<Recommend> topGames;
	public List<Carousel> getCarousels() {
		return carousels;
	}
	public void setCarousels(List<Carousel> carousels) {
		this.carousels = carousels;
	}
	public List<Recommend> getTopGames() {
		return topGames;
	}
	public void setTopGames(List<Recommend> topGames) {
		this.topGames = topGames;
	}
	public List<Recommend> getRecommends() {
		return recommends;
	}
	public void setRecommends(List<Recommend> recommends) {
		this.recommends = recommends;
	}

	@Override
	public String fetchCacheName(BaseRequest request) {
		// Any request that is not a NetGameRequest leaves the name empty, so the path is
		// CACHE_PATH with nothing appended.
		String cacheName = "";
		if (request instanceof NetGameRequest) {
			NetGameRequest netRequest = (NetGameRequest) request;
			// A no of "3" gives community-3.ca. This is the same name form that the other no-only
			// responses build, so an equal no maps to the same file.
			cacheName = "community-"+ (TextUtils.isEmpty(netRequest.no) ? "" : netRequest.no)
					+ ".ca";
		}
		return cacheName;
	}

	@Override
	public void saveToCache(String cache, BaseRequest request) {
		// A null or empty reply is never written, so a cached copy is kept.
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
