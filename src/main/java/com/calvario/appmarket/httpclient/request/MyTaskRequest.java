/*
 * Carries three strings for the task and bounty query in public fields and always targets the
 * shared service endpoint.
 */
package com.calvario.appmarket.httpclient.request;

public class MyTaskRequest extends BaseRequest {
    private static final long serialVersionUID = -1918858816149905778L;
    /**
     * 我的任务，悬赏任务数据
     */
    public MyTaskRequest(String no, String sid,String sign) {
        // sid and sign are stored as passed; this class neither builds nor checks sign.
        this.no = no;
        this.sid = sid;
        this.sign = sign;
       
    }

    public String no;
    public String sid;
    public String sign;

    @Override
    public String fetchUrl() {
        return "http://gm.appmarket.example:8081/market/api/service.shtml";
    }
}
