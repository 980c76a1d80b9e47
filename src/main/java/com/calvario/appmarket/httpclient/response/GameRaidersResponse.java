/*
 * Holds a parsed list of GameRaider items and keeps the raw response text in a cache file whose
 * name comes from a GameRaidersRequest's curpage and no. saveToCache and fetchFromCache both build
 * the path as Constants.CACHE_PATH plus fetchCacheName, so a save and a later read reach the same
 * file only when the page and no are the same.
 */
package com.calvario.appmarket.httpclient.response;

import android.text.TextUtils;

import com.calvario.appmarket.bean.GameRaider;
import com.calvario.appmarket.httpclient.request.BaseRequest;
import com.calvario.appmarket.httpclient.request.GameRaidersRequest;
import com.calvario.appmarket.util.Constants;
import com.yi.lib.utils.FileUtils;

import java.io.IOException;
import java.util.List;

public class GameRaidersResponse extends BaseResponse {
    private static final long serialVersionUID = 2560944357349507168L;

    private List<GameRaider> raiderslist;

    public List<GameRaider> getRaiderslist() {
        return raiderslist;
    }

    public void setRaiderslist(List<GameRaider> raiderslist) {
        this.raiderslist = raiderslist;
    }

    @Override
    public String fetchCacheName(BaseRequest request) {
        String cacheName = "";
        if (request instanceof GameRaidersRequest) {
            GameRaidersRequest req = (GameRaidersRequest) request;
            // Page and no are joined with no separator, so curpage 2 and no "7" give
            // "community-27.ca". A null or empty no is left out, giving "community-2.ca", and any
            // other request type keeps the empty name.
            cacheName = "community-" + req.curpage + (TextUtils.isEmpty(req.no) ? "" : req.no) + ".ca";
        }
        return cacheName;
    }

    @Override
    public void saveToCache(String cacheStr, BaseRequest request) {
        // Null or empty text is never written, and an IOException from the write is printed, not
        // rethrown.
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
