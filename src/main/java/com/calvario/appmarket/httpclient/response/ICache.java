/*
 * Declares three cache operations keyed by a BaseRequest: deriving a cache name, saving a string,
 * and fetching a string back.
 */
package com.calvario.appmarket.httpclient.response;

import com.calvario.appmarket.httpclient.request.BaseRequest;

public interface ICache {
    public String fetchCacheName(BaseRequest request);

    public void saveToCache(String cacheStr, BaseRequest request);

    public String fetchFromCache(BaseRequest request);
}
