/*
 * Records a game statistic with an int counttype and a location string alongside no, imei and gid,
 * all sent to the shared endpoint.
 */
package com.calvario.appmarket.httpclient.request;

public class StatisticsGameRequest extends BaseRequest {
    private static final long serialVersionUID = 6915942246287638599L;
    /**
     * counttype is an int here, unlike the String counttype in PushStatisticsRequest, so callers
     * must pass numeric codes.
     */
    public StatisticsGameRequest(String no, String imei, String gid,
                                 int counttype,String location) {
        this.no = no;
        this.imei = imei;
        this.gid = gid;
        this.counttype = counttype;
        this.location = location;

    }

    public String no;
    public String imei;
    public String gid;
    public int counttype;
    public String location;

    @Override
    public String fetchUrl() {
        return "http://gm.appmarket.example:8081/market/api/service.shtml";
    }
}
