/*
 * Carries a single no string for the online-game request, with the shared service endpoint as its
 * target URL.
 */
package com.calvario.appmarket.httpclient.request;

public class NetGameRequest extends BaseRequest {

    private static final long serialVersionUID = -4969992671175752573L;
    /**
     * 网游请求
     */
    public NetGameRequest(String no) {
        // no is kept exactly as passed; null is not rejected here.
        this.no = no;

    }

    public String no;

    @Override
    public String fetchUrl() {
        return "http://gm.appmarket.example:8081/market/api/service.shtml";
    }
}
