/*
 * Carries a user's sid and sign together with a phone number for the rebind-phone protocol.
 */
package com.calvario.appmarket.httpclient.request;

public class AlterPhoneAuthRequest extends BaseRequest {

	private static final long serialVersionUID = 3021511719404684612L;
	
	public AlterPhoneAuthRequest(String no,String sid,String sign,String phone){
		this.no=no;
		this.sid=sid;
		this.sign=sign;
		// The phone argument is stored in the mobile field, so the field name differs from the
		// parameter name.
		this.mobile=phone;
	}
	/** 协议标识 换绑手机 */
	public String no;
	/** 用户Id */
	public String sid;
	/** 用户签名 */
	public String sign;
	/** 手机号 */
	public String mobile;
	
	@Override
	public String fetchUrl() {
		return IRequest.BASE_REQUEST;
	}
}
