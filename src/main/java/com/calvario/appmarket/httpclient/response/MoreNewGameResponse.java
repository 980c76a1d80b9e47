/*
 * Carries FirstPubishBean entries that fastjson parses from the reply's list key into games. The
 * field name differs from the JSON key, so the annotation is what binds them.
 */
package com.calvario.appmarket.httpclient.response;

import com.alibaba.fastjson.annotation.JSONField;
import com.calvario.appmarket.bean.FirstPubishBean;

import java.util.List;

/**
 * @class MoreNewGameResponse
 * @function 首发开测响应
 */
public class MoreNewGameResponse extends BaseResponse {
	private static final long serialVersionUID = 5575699785447766170L;
	@JSONField(name = "list")
	private List<FirstPubishBean> games;

	public List<FirstPubishBean> getGames() {
		return games;
	}

	public void setGames(List<FirstPubishBean> games) {
		this.games = games;
	}

}
