/*
 * Holds game entries bound from the JSON "list" key through the annotated private field. Adds no
 * caching.
 */
package com.calvario.appmarket.httpclient.response;

import com.alibaba.fastjson.annotation.JSONField;
import com.calvario.appmarket.bean.FirstPubishBean;

import java.util.List;

public class FirstPubishResponse extends BaseResponse {

    private static final long serialVersionUID = -6420344530916332836L;

    @JSONField(name = "list")
    private List<FirstPubishBean> games;

    public List<FirstPubishBean> getGames() {
	return games;
    }

    public void setGames(List<FirstPubishBean> games) {
	this.games = games;
    }
}
