package com.calvario.appmarket.httpclient.response;

/**
 * @class AccountLoginResponse
 * @brief 账号登录响应类 (211): id, token and sid of the signed-in user.
 */
public class AccountLoginResponse extends BaseResponse {

	private static final long serialVersionUID = 2139084528409594046L;

	private String id;
	private String token;
	private String sid;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}
}
