/*
 * Carries a password change: no, sid, sign, oldpwd and newpwd as public string fields posted to
 * the shared endpoint.
 */
package com.calvario.appmarket.httpclient.request;

public class ResetPswRequest extends BaseRequest {

    private static final long serialVersionUID = -1918858816149905737L;
    /**
     * 重设密码
     */
    public ResetPswRequest(String no, String sid,String sign,String oldpwd,String newpwd) {
        // Both passwords are kept in public fields exactly as given; nothing here compares or
        // hashes them.
        this.no = no;
        this.sid = sid;
        this.sign = sign;
        this.oldpwd = oldpwd;
        this.newpwd = newpwd;

    }

    public String no;
    public String sid;
    public String sign;
    public String oldpwd;
    public String newpwd;

    @Override
    public String fetchUrl() {
        return "http://gm.appmarket.example:8081/market/api/service.shtml";
    }
}
