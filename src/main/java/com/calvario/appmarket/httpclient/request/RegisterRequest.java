/*
 * Bundles the four strings for a registration call (no, imei, contact and type) into public fields
 * aimed at the shared endpoint.
 */
package com.calvario.appmarket.httpclient.request;

public class RegisterRequest extends BaseRequest {

    private static final long serialVersionUID = -1023150601541236948L;

    /**
     * 注册请求
     */
    public RegisterRequest(String no, String imei, String contact, String type) {
        // Values are copied verbatim, with no format check on contact or type.
        this.no = no;
        this.imei = imei;
        this.contact = contact;
        this.type = type;
    }

    public String no;
    public String imei;
    public String contact;
    public String type;

    @Override
    public String fetchUrl() {
        return "http://gm.appmarket.example:8081/market/api/service.shtml";
    }
}
