/*
 * Carries sid and sign for the user, plus the verification code, password, type and imei needed to
 * bind a phone.
 */
package com.calvario.appmarket.httpclient.request;

public class BindPhoneRequest extends BaseRequest {

	private static final long serialVersionUID = -5802249171816415770L;

	/**
	 * Takes seven strings in the order no, sid, sign, msgcode, password, type, imei; since all
	 * share one type, swapping two still compiles.
	 */
	public BindPhoneRequest(String no, String sid, String sign, String msgcode,
			String password, String type, String imei) {
		this.no = no;
		this.sid = sid;
		this.sign = sign;
		this.msgcode = msgcode;
		this.password = password;
		this.type=type;
		this.imei=imei;
	}
	/** 绑定手机 协议标识 */
	public String no;
	/** 用户id */
	public String sid;
	/** 用户签名 */
	public String sign;
	/** 验证码 */
	public String msgcode;
	/** 用户密码 */
	public String password;
	/** 类型 */
	public String type;
	/** 手机唯一标识  */
	public String imei;

	@Override
	public String fetchUrl() {
		return IRequest.BASE_REQUEST;
	}

}
