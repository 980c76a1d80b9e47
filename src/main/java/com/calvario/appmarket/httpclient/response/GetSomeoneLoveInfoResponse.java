/*
 * Parses a list of SomebodyDownloadBean items from the JSON key "list" and saves the raw response
 * text to a cache file named from a GetSomeoneLoveInfoRequest's no. The request type comes from
 * the httpclient package itself, not from httpclient.request as in the sibling responses.
 */
package com.calvario.appmarket.httpclient.response;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.calvario.appmarket.bean.SomebodyDownloadBean;
import com.calvario.appmarket.httpclient.GetSomeoneLoveInfoRequest;
import com.calvario.appmarket.httpclient.request.BaseRequest;
import com.calvario.appmarket.util.Constants;
import com.yi.lib.utils.FileUtils;

import java.io.IOException;
import java.util.List;

public class GetSomeoneLoveInfoResponse extends BaseResponse {
    private static final long serialVersionUID = -2119474660552478652L;
    /**
     * fastjson binds the "list" key to this field.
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
        if (request instanceof GetSomeoneLoveInfoRequest) {
            GetSomeoneLoveInfoRequest req = (GetSomeoneLoveInfoRequest)request;
            // No "8" gives "community-8.ca", and a null or empty no gives "community-.ca". A
            // request of another type leaves the name empty.
            cacheName = "community-" + (TextUtils.isEmpty(req.no)?"":req.no) + ".ca";
        }
        return cacheName;
    }
    @Override
    public void saveToCache(String cacheStr, BaseRequest request) {
        // Null or empty text is not written, and an IOException is printed, not propagated.
        if (!TextUtils.isEmpty(cacheStr)) {
            try {
                FileUtils.copyString(cacheStr, Constants.CACHE_PATH + fetchCacheName(request));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
