/*
 * Carries a third-party login: no, ptype, ptypeuid and imei, all strings in public fields aimed at
 * the shared service endpoint.
 */
package com.calvario.appmarket.httpclient.request;

public class ThirdPartyLoginRequest extends BaseRequest {
    private static final long serialVersionUID = -1918858816149905730L;
    /**
     * 第三方登陆
     * */
    public ThirdPartyLoginRequest(String no, String ptype, String ptypeuid, String imei) {
        // The provider identity is taken from ptype and ptypeuid exactly as passed; nothing is
        // checked here.
        this.no = no;
        this.ptype = ptype;
        this.ptypeuid = ptypeuid;
        this.imei = imei;
    }

    public String no;
    public String ptype;
    public String ptypeuid;
    public String imei;

    @Override
    public String fetchUrl() {
        return "http://gm.appmarket.example:8081/market/api/service.shtml";
    }

}
