/*
 * Requests one page of online-game server entries from the shared endpoint, using public no,
 * curpage and pagesize fields.
 */
package com.calvario.appmarket.httpclient.request;

public class NetGameServerRequest extends BaseRequest {

    private static final long serialVersionUID = -1075331766372365174L;

    /**
     * 网游服务请求
     * */
    public NetGameServerRequest(String no,int curpage,int pagesize){

        // The paging values are copied without validation, so out-of-range pages reach the server
        // as given.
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
