/*
 * Requests search results for a tapped grid item, carrying only no and a page number, with no page
 * size.
 */
package com.calvario.appmarket.httpclient.request;

public class SearchgridviewRequest extends BaseRequest {

    private static final long serialVersionUID = 4431765379403441900L;
    /**
     * 点击GridView条目进行搜索
     * */

    public  SearchgridviewRequest(String no,int curpage){
        // Because there is no pagesize field, page length is decided outside this request.
        this.no = no;
        this.curpage = curpage;

    }

    public String no;
    public int curpage;

    @Override
    public String fetchUrl() {
        return "http://gm.appmarket.example:8081/market/api/service.shtml";
    }
}
