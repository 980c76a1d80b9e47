/*
 * Parses a top-games list from the JSON key "tlist" and caches the raw response text on disk,
 * keyed by a GameTopRequest's page and no. fetchCacheName supplies the file name for both
 * saveToCache and fetchFromCache, which prefix it with Constants.CACHE_PATH.
 */
package com.calvario.appmarket.httpclient.response;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.calvario.appmarket.bean.TopGame;
import com.calvario.appmarket.httpclient.request.BaseRequest;
import com.calvario.appmarket.httpclient.request.GameTopRequest;
import com.calvario.appmarket.util.Constants;
import com.yi.lib.utils.FileUtils;

import java.io.IOException;
import java.util.List;

public class GameTopResponse extends BaseResponse {
    private static final long serialVersionUID = -7981712884768989731L;

    /**
     * fastjson fills this field from the "tlist" key rather than from the field name.
     */
    @JSONField(name = "tlist")
    private List<TopGame> topGames;

    public List<TopGame> getTopGames() {
        return topGames;
    }

    public void setTopGames(List<TopGame> topGames) {
        this.topGames = topGames;
    }


    @Override
    public String fetchCacheName(BaseRequest request) {
        String cacheName = "";
        if (request instanceof GameTopRequest) {
        	GameTopRequest req = (GameTopRequest) request;
            // The parts are concatenated without a separator: curpage 1 and no "9" give
            // "community-19.ca", and a null or empty no simply drops out.
            cacheName = "community-" + req.curpage + (TextUtils.isEmpty(req.no) ? "" : req.no) + ".ca";
        }
        return cacheName;
    }

    @Override
    public void saveToCache(String cacheStr, BaseRequest request) {
        // Only non-empty text is written, and an IOException is printed rather than thrown.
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
        String cacheStr;
        // The value FileUtils.read gives for the derived path is passed back unchanged.
        cacheStr = FileUtils.read(Constants.CACHE_PATH + fetchCacheName(request));
        return cacheStr;
    }

}
