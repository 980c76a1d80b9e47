/*
 * Bundles the query for coins, earnings and fees: three strings plus paging values as public
 * fields, all sent to the common service endpoint.
 */
package com.calvario.appmarket.httpclient.request;

public class MyCoinRequest extends BaseRequest {
    private static final long serialVersionUID = -1918858816149905779L;
    /**
     * 我的乐币，收益，费用等
     */
    public MyCoinRequest(String no, String sid,String sign,
                                     int curpage, int pagesize) {
        // curpage and pagesize are plain ints with no range check, so zero or negative values pass
        // through unchanged.
        this.no = no;
        this.sid = sid;
        this.sign = sign;
        this.curpage = curpage;
        this.pagesize = pagesize;
    }

    public String no;
    public String sid;
    public String sign;
    public int curpage;
    public int pagesize;

    @Override
    public String fetchUrl() {
        return "http://gm.appmarket.example:8081/market/api/service.shtml";
    }
}
