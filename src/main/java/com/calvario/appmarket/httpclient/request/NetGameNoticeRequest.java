/*
 * Requests one page of online-game notices, using the no string plus an int page number and page
 * size held in public fields.
 */
package com.calvario.appmarket.httpclient.request;

public class NetGameNoticeRequest extends BaseRequest {
    private static final long serialVersionUID = -8427632139120977231L;

    /**
     * 网游公告请求
     * */
    public NetGameNoticeRequest(String no,int curpage,int pagesize){
        // No defaults are applied, so every field is set only by this constructor or by direct
        // public assignment.
        this.no = no;
        this.curpage = curpage;
        this.pagesize = pagesize;
    }

    public String no;
    public int curpage;
    public int pagesize;

    @Override
    public String fetchUrl() {
        return "http://gm.appmarket.example:8081/market/api/service.shtml";
    }
}
