/*
 * Describes a paged gift-package query: string identifiers plus an int page number and page size
 * in public fields, aimed at the shared endpoint.
 */
package com.calvario.appmarket.httpclient.request;

public class MyGiftRequest extends BaseRequest {

    private static final long serialVersionUID = 2662119808046225109L;

    /* *
     * 我的礼包请求
     */
    public MyGiftRequest(String no, int curpage, int pagesize, String phid) {
        // Parameter order is no, curpage, pagesize, phid, so callers must keep the two trailing
        // strings apart.
        this.no = no;
        this.curpage = curpage;
        this.pagesize = pagesize;
        this.phid = phid;

    }

    public String no;
    public int curpage;
    public int pagesize;
    public String phid;


    @Override
    public String fetchUrl() {
        return "http://gm.appmarket.example:8081/market/api/service.shtml";
    }

}
