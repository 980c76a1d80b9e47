/*
 * Parses a list of GuideBean items from the JSON key "list" and caches the raw response text in a
 * file named from a GuideRequest's no. fetchCacheName provides the shared name, so saveToCache and
 * fetchFromCache reach the same file for the same no.
 */
package com.calvario.appmarket.httpclient.response;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.calvario.appmarket.bean.GuideBean;
import com.calvario.appmarket.httpclient.request.BaseRequest;
import com.calvario.appmarket.httpclient.request.GuideRequest;
import com.calvario.appmarket.util.Constants;
import com.yi.lib.utils.FileUtils;

import java.io.IOException;
import java.util.List;

public class GuideResponse extends BaseResponse {
    private static final long serialVersionUID = 601448307264745114L;

    /**
     * fastjson fills guides from the "list" key.
     */
    @JSONField(name = "list")
    private List<GuideBean> guides;


    public List<GuideBean> getGuides() {
        return guides;
    }

    public void setGuides(List<GuideBean> guides) {
        this.guides = guides;
    }

    @Override
    public String fetchCacheName(BaseRequest request) {
        String cacheName = "";
        if (request instanceof GuideRequest) {
            GuideRequest req = (GuideRequest)request;
            // No "3" gives "community-3.ca", and a null or empty no gives "community-.ca". Another
            // request type keeps the empty name.
            cacheName = "community-" + (TextUtils.isEmpty(req.no)?"":req.no) + ".ca";
        }
        return cacheName;
    }

    @Override
    public void saveToCache(String cacheStr, BaseRequest request) {
        // Null or empty text is never written, and a write failure is only printed.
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
