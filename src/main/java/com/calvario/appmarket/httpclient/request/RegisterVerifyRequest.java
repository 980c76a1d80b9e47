/*
 * Carries the registration verification step: no, imei, msgcode and type, all strings, in public
 * fields sent to the shared endpoint.
 */
package com.calvario.appmarket.httpclient.request;

public class RegisterVerifyRequest extends BaseRequest {

    private static final long serialVersionUID = -1023150601541236947L;

    /**
     * 注册验证请求
     */
    public RegisterVerifyRequest(String no, String imei, String msgcode, String type) {
        // It mirrors RegisterRequest except that msgcode replaces contact, so matching type values
        // are up to the caller.
        this.no = no;
        this.imei = imei;
        this.msgcode = msgcode;
        this.type = type;
    }

    public String no;
    public String imei;
    public String msgcode;
    public String type;

    @Override
    public String fetchUrl() {
        return "http://gm.appmarket.example:8081/market/api/service.shtml";
    }
}
