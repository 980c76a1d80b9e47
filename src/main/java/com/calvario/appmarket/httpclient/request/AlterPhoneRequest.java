/*
 * Carries a user's sid and sign with a verification code and a type string for the rebind-phone
 * protocol.
 */
package com.calvario.appmarket.httpclient.request;

public class AlterPhoneRequest extends BaseRequest {

	private static final long serialVersionUID = 2209875685079869439L;	
	
	/**
	 * Arguments map one-to-one onto same-named fields, with no checks on empty or null values.
	 */
	public AlterPhoneRequest(String no,String sid,String sign,String msgcode,String type){
		this.no=no;
		this.sid=sid;
		this.sign=sign;
		this.msgcode=msgcode;
		this.type=type;
	}
	/** 协议标识 换绑手机 */
	public String no;
	/** 用户Id */
	public String sid;
	/** 用户签名 */
	public String sign;
	/** 验证码 */
	public String msgcode;
	/** 类型 */
	public String type;
	
	@Override
	public String fetchUrl() {
		return IRequest.BASE_REQUEST;
	}
}
