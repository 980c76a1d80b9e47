/*
 * Carries a flag integer and a codes string from a gift reply and caches the raw response text in
 * a file named from a GiftPullDownRequest's no. Both saving and reading use Constants.CACHE_PATH
 * followed by fetchCacheName as the path.
 */
package com.calvario.appmarket.httpclient.response;

import android.text.TextUtils;

import com.calvario.appmarket.httpclient.request.BaseRequest;
import com.calvario.appmarket.httpclient.request.GiftPullDownRequest;
import com.calvario.appmarket.util.Constants;
import com.yi.lib.utils.FileUtils;

import java.io.IOException;

public class GiftPullDownResponse extends BaseResponse {
    private static final long serialVersionUID = 5298628768142189833L;
    private int flag;
    private String codes;
    public int getFlag() {
        return flag;
    }
    public void setFlag(int flag) {
        this.flag = flag;
    }
    public String getCodes() {
        return codes;
    }
    public void setCodes(String codes) {
        this.codes = codes;
    }


    @Override
    public String fetchCacheName(BaseRequest request) {
        String cacheName = "";
        if (request instanceof GiftPullDownRequest) {
            GiftPullDownRequest req = (GiftPullDownRequest)request;
            // No "12" gives "community-12.ca", and a null or empty no gives "community-.ca". Any
            // other request type yields the empty name.
            cacheName = "community-" + (TextUtils.isEmpty(req.no)?"":req.no) + ".ca";
        }
        return cacheName;
    }
    @Override
    public void saveToCache(String cacheStr, BaseRequest request) {
        // Only non-empty text reaches the write, and an IOException is printed, not rethrown.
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
        // Whatever FileUtils.read returns for the derived path is handed back as is.
        cacheStr = FileUtils.read(Constants.CACHE_PATH + fetchCacheName(request));
        return cacheStr;
    }
}
