/*
 * Carries a password with the device imei and an authcodeid for the verification code, sent to the
 * shared endpoint.
 */
package com.calvario.appmarket.httpclient.request;

public class InputPassWordRequest extends BaseRequest {

	private static final long serialVersionUID = -1023150601541236945L;

	/**
	 * Takes no sid or sign, only imei, authcodeid and password besides no.
	 */
	public InputPassWordRequest(String no,String imei,String authcodeid,String password){
		this.no=no;
		this.imei=imei;
		this.authcodeid=authcodeid;
		this.password=password;
	}
	/** 协议标识 */
	public String no;
	/** imei */
	public String imei;
	/** 验证码ID */
	public String authcodeid;
	/** 密码 */
	public String password;
	
	@Override
	public String fetchUrl() {
		return IRequest.BASE_REQUEST;
	}

}
