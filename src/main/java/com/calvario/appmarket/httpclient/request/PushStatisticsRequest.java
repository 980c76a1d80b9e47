/*
 * Records a push-message statistic by carrying no, pushid and counttype, all strings, to the
 * shared service endpoint.
 */
package com.calvario.appmarket.httpclient.request;

public class PushStatisticsRequest extends BaseRequest {

    private static final long serialVersionUID = -8243222304209129310L;

    /**
     * 推送消息
     * */
    public PushStatisticsRequest(String no, String pushid, String counttype) {
        // counttype is a String here, whereas StatisticsGameRequest declares its counttype as an
        // int.
        this.no = no;
        this.pushid = pushid;
        this.counttype = counttype;

    }

    public String no;
    public String pushid;
    public String counttype;

    @Override
    public String fetchUrl() {
        return "http://gm.appmarket.example:8081/market/api/service.shtml";
    }

}
