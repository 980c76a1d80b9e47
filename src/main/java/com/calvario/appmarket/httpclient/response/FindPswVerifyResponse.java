package com.calvario.appmarket.httpclient.response;

/**
 * @class FindPswVerifyResponse
 * @brief 找回密码验证响应类 (216): sid, token and id for setting the new password.
 */
public class FindPswVerifyResponse extends BaseResponse {

	private static final long serialVersionUID = -2704998315969295186L;

	private String sid;
	private String token;
	private String id;

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
