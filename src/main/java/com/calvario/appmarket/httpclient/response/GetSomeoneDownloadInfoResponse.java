/*
 * Parses a list of SomebodyDownloadBean items from the JSON key "list". It can save the raw
 * response text to a cache file named from a GetSomeoneInfoRequest's no, and saveToCache joins
 * Constants.CACHE_PATH with fetchCacheName to get the target path.
 */
package com.calvario.appmarket.httpclient.response;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.calvario.appmarket.bean.SomebodyDownloadBean;
import com.calvario.appmarket.httpclient.request.BaseRequest;
import com.calvario.appmarket.httpclient.request.GetSomeoneInfoRequest;
import com.calvario.appmarket.util.Constants;
import com.yi.lib.utils.FileUtils;

import java.io.IOException;
import java.util.List;

public class GetSomeoneDownloadInfoResponse extends BaseResponse {
    private static final long serialVersionUID = 8677494327790703141L;
    /**
     * fastjson maps the "list" key onto this field.
     */
    @JSONField(name = "list")
    private List<SomebodyDownloadBean> somebody;

    public List<SomebodyDownloadBean> getSomebody() {
        return somebody;
    }

    public void setSomebody(List<SomebodyDownloadBean> somebody) {
        this.somebody = somebody;
    }

    @Override
    public String fetchCacheName(BaseRequest request) {
        String cacheName = "";
        if (request instanceof GetSomeoneInfoRequest) {
            GetSomeoneInfoRequest req = (GetSomeoneInfoRequest) request;
            // For no "42" this yields "community-42.ca". A null or empty no gives "community-.ca",
            // and any other request type gives the empty name.
            cacheName = "community-" + (TextUtils.isEmpty(req.no) ? "" : req.no) + ".ca";
        }
        return cacheName;
    }

    @Override
    public void saveToCache(String cacheStr, BaseRequest request) {
        // Nothing is written for null or empty text, and a failed write is printed without
        // reaching the caller.
        if (!TextUtils.isEmpty(cacheStr)) {
            try {
                FileUtils.copyString(cacheStr, Constants.CACHE_PATH + fetchCacheName(request));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
