/*
 * Holds the recommended-game entries read from the JSON "list" array. The JSONField sits on the
 * private field, and the plain getter and setter expose it.
 */
package com.calvario.appmarket.httpclient.response;

import com.alibaba.fastjson.annotation.JSONField;
import com.calvario.appmarket.bean.FirstOpenGameBean;

import java.util.List;

public class FirstOpenRecommendResponse extends BaseResponse {

    private static final long serialVersionUID = 4178362383506469753L;

    @JSONField(name = "list")
    private List<FirstOpenGameBean> firstRecommends;

    public List<FirstOpenGameBean> getFirstRecommends() {
	return firstRecommends;
    }

    public void setFirstRecommends(List<FirstOpenGameBean> firstRecommends) {
	this.firstRecommends = firstRecommends;
    }

}
