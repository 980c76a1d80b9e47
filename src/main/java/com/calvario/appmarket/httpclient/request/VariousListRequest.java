/*
 * Requests one page of column entries for the talk section, holding no, curpage and pagesize in
 * public fields.
 */
package com.calvario.appmarket.httpclient.request;

public class VariousListRequest extends BaseRequest {
    private static final long serialVersionUID = 6561838248782475848L;

    /**
     * 杂谈 — 栏目列表 请求
     */
    public VariousListRequest(String no,int curpage,int pagesize){
        // Paging values are stored without bounds checks, so a zero page size reaches the server
        // unchanged.
        this.no = no;
        this.curpage = curpage;
        this.pagesize = pagesize;

    }
    public String no; //设备机器码
    public int curpage; //当前显示页
    public int pagesize;//当页显示数



    @Override
    public String fetchUrl() {
        return "http://gm.appmarket.example:8081/market/api/service.shtml";
    }
}
