/*
 * Records a game detail-page statistic, carrying no, imei, gid and an int convertpage to the
 * shared service endpoint.
 */
package com.calvario.appmarket.httpclient.request;

public class StatisticsDetailRequest extends BaseRequest {
    private static final long serialVersionUID = -3118163142581542090L;
    /**
     * The constructor is the only place here that sets the fields; convertpage is kept as whatever
     * int the caller supplies.
     */
    public StatisticsDetailRequest(String no, String imei, String gid,
                                   int convertpage) {
        this.no = no;
        this.imei = imei;
        this.gid = gid;
        this.convertpage = convertpage;

    }

    public String no;
    public String imei;
    public String gid;
    public int convertpage;

    @Override
    public String fetchUrl() {
        return "http://gm.appmarket.example:8081/market/api/service.shtml";
    }
}
