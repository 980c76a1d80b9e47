/*
 * Collects three lists from one JSON reply: carousels from "list", top games from "tlist" and
 * recommendations from "jlist". It caches the raw text in a file named from a HomeRequest's no.
 * saveToCache and fetchFromCache derive the same path from fetchCacheName, so the whole reply is
 * stored and read back as a single file per no rather than one file per list.
 */
package com.calvario.appmarket.httpclient.response;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.calvario.appmarket.bean.Carousel;
import com.calvario.appmarket.bean.HomeRecommend;
import com.calvario.appmarket.bean.TopGame;
import com.calvario.appmarket.httpclient.request.BaseRequest;
import com.calvario.appmarket.httpclient.request.HomeRequest;
import com.calvario.appmarket.util.Constants;
import com.yi.lib.utils.FileUtils;

import java.io.IOException;
import java.util.List;

public class HomeResponse extends BaseResponse {
    private static final long serialVersionUID = -7981712884768989731L;

    @JSONField(name = "list")
    private List<Carousel> carousels;
    
    @JSONField(name = "tlist")
    private List<TopGame> topGames;
    
    @JSONField(name = "jlist")
    private List<HomeRecommend> recommends;

    public List<Carousel> getCarousels() {
        return carousels;
    }

    public void setCarousels(List<Carousel> carousels) {
        this.carousels = carousels;
    }

    public List<TopGame> getTopGames() {
        return topGames;
    }

    public void setTopGames(List<TopGame> topGames) {
        this.topGames = topGames;
    }

    public List<HomeRecommend> getRecommends() {
        return recommends;
    }

    public void setRecommends(List<HomeRecommend> recommends) {
        this.recommends = recommends;
    }
    
    @Override
    public String fetchCacheName(BaseRequest request) {
        String cacheName = "";
        if (request instanceof HomeRequest) {
            HomeRequest req = (HomeRequest)request;
            // No "1" gives "community-1.ca", and a null or empty no gives "community-.ca". A
            // non-HomeRequest gets the empty name, leaving the path as CACHE_PATH alone.
            cacheName = "community-" + (TextUtils.isEmpty(req.no)?"":req.no) + ".ca";
        }
        return cacheName;
    }

    @Override
    public void saveToCache(String cacheStr, BaseRequest request) {
        // Null or empty text is skipped, and an IOException is printed, not passed to the caller.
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
        // The text FileUtils.read returns for the derived path is returned unchanged.
        cacheStr = FileUtils.read(Constants.CACHE_PATH + fetchCacheName(request));
        return cacheStr;
    }
}
