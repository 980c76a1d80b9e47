/*
 * Carries only the protocol identifier and the user's sid and sign for a password change; no
 * password value travels in this object.
 */
package com.calvario.appmarket.httpclient.request;

public class ChangePswRequest extends BaseRequest {

	private static final long serialVersionUID = -1918858816149905730L;

	public ChangePswRequest(String no, String sid, String sign) {
		this.no = no;
		this.sid = sid;
		this.sign = sign;
	}

	/** 协议标识 */
	public String no;
	/** 用户id */
	public String sid;
	/** 用户签名 */
	public String sign;

	@Override
	public String fetchUrl() {
		return IRequest.BASE_REQUEST;
	}

}
