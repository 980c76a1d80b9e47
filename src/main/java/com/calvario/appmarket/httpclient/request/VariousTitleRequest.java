/*
 * Fetches talk-section titles for a given id and an int varioustype, along with no and imei, from
 * the shared service endpoint.
 */
package com.calvario.appmarket.httpclient.request;

public class VariousTitleRequest extends BaseRequest {

    private static final long serialVersionUID = -8243222304209129310L;

    /* *
     * 获取杂谈标题
     */
    public VariousTitleRequest(String no, String id, int varioustype,
                           String imei) {
        // varioustype is the only int field here, so the kind of title requested is chosen by a
        // numeric code that the caller supplies.
        this.no = no;
        this.id = id;
        this.varioustype = varioustype;
        this.imei = imei;
    }

    public String no;
    public String id;
    public int varioustype;
    public String imei;


    @Override
    public String fetchUrl() {
        return "http://gm.appmarket.example:8081/market/api/service.shtml";
    }
}
