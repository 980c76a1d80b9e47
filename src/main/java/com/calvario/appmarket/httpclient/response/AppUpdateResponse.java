/*
 * Carries update-check data. Each of vm, url, dversion, isupgrade and gsize is a public field,
 * filled through a setter whose JSONField annotation binds the JSON key of the same name. No cache
 * or database behaviour is added beyond BaseResponse.
 */
package com.calvario.appmarket.httpclient.response;

import com.alibaba.fastjson.annotation.JSONField;
import com.calvario.appmarket.bean.Update;

import java.util.ArrayList;

public class AppUpdateResponse extends BaseResponse {

    private static final long serialVersionUID = 2216719681807672004L;

    ArrayList<Update> updates = new ArrayList<Update>();

    public String vm;

    @JSONField(name = "vm")
    public void setvm(String vm) {
	this.vm = vm;
    }

    public String url;

    @JSONField(name = "url")
    public void seturl(String url) {
	this.url = url;
    }

    public int dversion;

    @JSONField(name = "dversion")
    public void setdversion(int dversion) {
	this.dversion = dversion;
    }

    public boolean isupgrade;

    @JSONField(name = "isupgrade")
    public void setisupgrade(boolean isupgrade) {
	this.isupgrade = isupgrade;
    }

    public String gsize;

    @JSONField(name = "gsize")
    public void setgsize(String gsize) {
	this.gsize = gsize;
    }

}
