/*
 * Records a download statistic for a game, carrying no, imei, gid and the dversion string as
 * public fields for the shared endpoint.
 */
package com.calvario.appmarket.httpclient.request;

public class StatisticsDownloadRequest extends BaseRequest {
    private static final long serialVersionUID = -6546012821532255899L;
    /**
     * dversion is a String, so any version text is passed through unchanged.
     */
    public StatisticsDownloadRequest(String no, String imei, String gid,
                                     String dversion) {
        this.no = no;
        this.imei = imei;
        this.gid = gid;
        this.dversion = dversion;

    }

    public String no;
    public String imei;
    public String gid;
    public String dversion;

    @Override
    public String fetchUrl() {
        return "http://gm.appmarket.example:8081/market/api/service.shtml";
    }

}
