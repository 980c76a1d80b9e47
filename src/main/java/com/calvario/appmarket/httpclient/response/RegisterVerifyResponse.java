/*
 * Carries the authcodeid string returned by the reply.
 */
package com.calvario.appmarket.httpclient.response;

/**
 * @class RegisterVerifyResponse
 * @brief 注册响应类
 */
public class RegisterVerifyResponse extends BaseResponse {

	private static final long serialVersionUID = -7981712884768989789L;
	/**
	 * The field is public and also has a getter and a setter, so it can be read or written either
	 * way.
	 */
	public String authcodeid;

	public String getAuthcodeid() {
		return authcodeid;
	}

	public void setAuthcodeid(String authcodeid) {
		this.authcodeid = authcodeid;
	}
}
