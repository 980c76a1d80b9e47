/*
 * Carries four string values for recording a login as public fields, and its fetchUrl always
 * returns the same fixed service endpoint.
 */
package com.calvario.appmarket.httpclient.request;

public class LoginStatisticsRequest extends BaseRequest {


    private static final long serialVersionUID = -1918858816149905737L;
    /**
     * 写入用户登录数据
     */
    public LoginStatisticsRequest(String no, String imei, String phonetype,String location) {
        // Arguments are stored exactly as given, with no null or empty check here.
        this.no = no;
        this.imei = imei;
        this.phonetype = phonetype;
        this.location = location;
    }

    public String no;
    public String imei;
    public String phonetype;
    public String location;

    @Override
    public String fetchUrl() {
        return "http://gm.appmarket.example:8081/market/api/service.shtml";
    }
}
