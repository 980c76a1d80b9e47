/*
 * Carries only the no string for the invite-friends request and always targets the shared service
 * endpoint.
 */
package com.calvario.appmarket.httpclient.request;

public class RangeInfoRequest extends BaseRequest {

    private static final long serialVersionUID = -191885881614990L;

    /**
     * 邀请好友 请求
     */
    public RangeInfoRequest(String no) {
        // The single field is the whole payload beyond whatever BaseRequest itself holds.
        this.no = no;
    }

    public String no;

    @Override
    public String fetchUrl() {
        return "http://gm.appmarket.example:8081/market/api/service.shtml";
    }
}
