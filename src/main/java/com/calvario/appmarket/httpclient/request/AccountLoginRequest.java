/*
 * Carries a username and password login as three public fields, and points fetchUrl at the shared
 * endpoint instead of the inherited URL.
 */
package com.calvario.appmarket.httpclient.request;

public class AccountLoginRequest extends BaseRequest {

	private static final long serialVersionUID = -1918858816149905737L;

	public AccountLoginRequest(String no, String username, String password) {
		this.no = no;
		this.username = username;
		this.password = password;
	}

	/** 协议标识 */
	public String no;
	/** 用户名 */
	public String username;
	/** 密码 */
	public String password;

	@Override
	public String fetchUrl() {
		return IRequest.BASE_REQUEST;
	}

}
