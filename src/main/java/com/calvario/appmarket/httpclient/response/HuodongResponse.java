/*
 * Data holder whose only content is a list of HuodongBean items that fastjson reads from the JSON
 * key "activitylist". It overrides none of the cache methods.
 */
package com.calvario.appmarket.httpclient.response;

import com.alibaba.fastjson.annotation.JSONField;
import com.calvario.appmarket.bean.HuodongBean;

import java.util.List;

public class HuodongResponse extends BaseResponse {
    private static final long serialVersionUID = 6824416100472736278L;
    @JSONField(name = "activitylist")
        private List<HuodongBean> huodongs;

    public List<HuodongBean> getHuodongs() {
        return huodongs;
    }
 
    public void setHuodongs(List<HuodongBean> huodongs) {
        this.huodongs = huodongs;
    }
    
}
