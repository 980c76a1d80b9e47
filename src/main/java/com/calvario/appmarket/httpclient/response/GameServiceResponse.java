/*
 * Carries a parsed list of GameTest entries and stores the raw response text on disk under a name
 * built from a GameServiceRequest's curpage and no. Saving and reading both derive the path as
 * Constants.CACHE_PATH followed by fetchCacheName, so they agree only for an equal page and no.
 */
package com.calvario.appmarket.httpclient.response;

import android.text.TextUtils;

import com.calvario.appmarket.bean.GameTest;
import com.calvario.appmarket.httpclient.request.BaseRequest;
import com.calvario.appmarket.httpclient.request.GameServiceRequest;
import com.calvario.appmarket.util.Constants;
import com.yi.lib.utils.FileUtils;

import java.io.IOException;
import java.util.List;

public class GameServiceResponse extends BaseResponse {
    private static final long serialVersionUID = 245716674998496855L;


    /**
     * Static accessor that returns the serialVersionUID constant.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    private List<GameTest> testlist;

    public List<GameTest> getTestlist() {
        return testlist;
    }

    public void setTestlist(List<GameTest> testlist) {
        this.testlist = testlist;
    }

    @Override
    public String fetchCacheName(BaseRequest request) {
        String cacheName = "";
        if (request instanceof GameServiceRequest) {
            GameServiceRequest req = (GameServiceRequest) request;
            // For curpage 3 and no "A1" this gives "community-3A1.ca". With a null or empty no it
            // is "community-3.ca", and a request of another type gets the empty name, leaving the
            // path as CACHE_PATH alone.
            cacheName = "community-" + req.curpage + (TextUtils.isEmpty(req.no) ? "" : req.no) + ".ca";
        }
        return cacheName;
    }

    @Override
    public void saveToCache(String cacheStr, BaseRequest request) {
        // Skips null or empty text, and a failed write is only printed, so callers see no error.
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
