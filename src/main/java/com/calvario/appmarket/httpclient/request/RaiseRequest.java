/*
 * Describes the raise-score request: four strings, including gscore, held in public fields and
 * sent to the shared endpoint.
 */
package com.calvario.appmarket.httpclient.request;

public class RaiseRequest extends BaseRequest {

    private static final long serialVersionUID = -8243222304209129310L;

    /* *
     * 我要加分请求
     */
    public RaiseRequest(String no, String gid, String phid, String gscore) {
        // gscore is stored as text rather than a number, so no arithmetic or range check happens
        // on the client side.
        this.no = no;
        this.gid = gid;
        this.phid = phid;
        this.gscore = gscore;

    }

    public String no;
    public String gid;
    public String phid;
    public String gscore;


    @Override
    public String fetchUrl() {
        return "http://gm.appmarket.example:8081/market/api/service.shtml";
    }
}
