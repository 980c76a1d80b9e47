/*
 * Holds three strings, rid, ficon and relevance, each bound by an annotated setter to the JSON key
 * of the same name. It reads cached response text from a file whose name comes from a
 * HomeTouchMeRequest's no.
 */
package com.calvario.appmarket.httpclient.response;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.calvario.appmarket.httpclient.request.BaseRequest;
import com.calvario.appmarket.httpclient.request.HomeTouchMeRequest;
import com.calvario.appmarket.util.Constants;
import com.yi.lib.utils.FileUtils;

public class HomeTouchMeResponse extends  BaseResponse{
    private static final long serialVersionUID = -7981712884768989732L;
    
    private String rid;
    private String ficon;
    private String relevance;
    public String getRid() {
        return rid;
    }
    /**
     * Each annotation names the key explicitly; it matches the property name fastjson would derive
     * from the setter anyway.
     */
    @JSONField(name = "rid")
    public void setRid(String rid) {
        this.rid = rid;
    }
    public String getFicon() {
        return ficon;
    }
    @JSONField(name = "ficon")
    public void setFicon(String ficon) {
        this.ficon = ficon;
    }
    public String getRelevance() {
        return relevance;
    }
    @JSONField(name = "relevance")
    public void setRelevance(String relevance) {
        this.relevance = relevance;
    }
    @Override
    public String fetchCacheName(BaseRequest request) {
        String cacheName = "";
        if (request instanceof HomeTouchMeRequest) {
            HomeTouchMeRequest req = (HomeTouchMeRequest)request;
            // No "6" gives "community-6.ca", and a null or empty no gives "community-.ca". A
            // request of another type keeps the empty name.
            cacheName = "community-" + (TextUtils.isEmpty(req.no)?"":req.no) + ".ca";
        }
        return cacheName;
    }
    @Override
    public void saveToCache(String cacheStr, BaseRequest request) {
        if (!TextUtils.isEmpty(cacheStr)) {
        }
    }
    @Override
    public String fetchFromCache(BaseRequest request) {
        String cacheStr = "";
        // The path is Constants.CACHE_PATH plus the name above, and the value from FileUtils.read
        // is returned as is.
        cacheStr = FileUtils.read(Constants.CACHE_PATH + fetchCacheName(request));
        return cacheStr;
    }

}
