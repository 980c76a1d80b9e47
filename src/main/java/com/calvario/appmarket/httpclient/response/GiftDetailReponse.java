/*
 * Holds the gift list read from the JSON key "giftlist" and caches the raw response text in a file
 * named from a GiftDetailRequest's no followed by its giftid. saveToCache and fetchFromCache both
 * build the path as Constants.CACHE_PATH plus fetchCacheName, so reads and writes for the same no
 * and giftid share one file.
 */
package com.calvario.appmarket.httpclient.response;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.calvario.appmarket.bean.NetGameGift;
import com.calvario.appmarket.httpclient.request.BaseRequest;
import com.calvario.appmarket.httpclient.request.GiftDetailRequest;
import com.calvario.appmarket.util.Constants;
import com.yi.lib.utils.FileUtils;

import java.io.IOException;
import java.util.ArrayList;

public class GiftDetailReponse extends BaseResponse {
    private static final long serialVersionUID = 2216719681807672004L;
    /**
     * Initialised to an empty list, so getGiftdetailBeans returns non-null before any parsing; the
     * setter may replace it.
     */
    private ArrayList<NetGameGift> gameGifts = new ArrayList<NetGameGift>();
    public ArrayList<NetGameGift> getGiftdetailBeans() {
        return gameGifts;
    }

    /**
     * The annotation on the setter binds the "giftlist" key to gameGifts.
     */
    @JSONField(name = "giftlist")
    public void setGiftdetailBeans(
            ArrayList<NetGameGift> gameGifts) {
        this.gameGifts = gameGifts;
    }
    @Override
    public String fetchCacheName(BaseRequest request) {
        String cacheName = "";
        if (request instanceof GiftDetailRequest) {
            // With a null or empty no, only giftid follows the prefix, so gift 4 gives
            // "community-4.ca".
            GiftDetailRequest req = (GiftDetailRequest)request;
            // No "139" and gift 4 give "community-1394.ca".
            cacheName = "community-" + (TextUtils.isEmpty(req.no)?"":req.no) + req.giftid + ".ca";
        }
        return cacheName;
    }
    @Override
    public void saveToCache(String cacheStr, BaseRequest request) {
        // Null or empty text is skipped, and an IOException is printed rather than thrown.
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
        cacheStr = FileUtils.read(Constants.CACHE_PATH + fetchCacheName(request));
        return cacheStr;
    }

}
