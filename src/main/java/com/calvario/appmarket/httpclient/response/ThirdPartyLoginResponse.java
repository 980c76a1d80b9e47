package com.calvario.appmarket.httpclient.response;

/**
 * @class ThirdPartyLoginResponse
 * @brief 第三方登录响应类 (212): id, token and sid of the signed-in user.
 */
public class ThirdPartyLoginResponse extends BaseResponse {

	private static final long serialVersionUID = 4132475218244176312L;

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
