/*
 * Requests a signed-in user's profile by sid and sign, also sending a version string in gversion
 * alongside the protocol identifier.
 */
package com.calvario.appmarket.httpclient.request;

public class GetUserInfoRequest extends BaseRequest{

	private static final long serialVersionUID = -7945897102220741376L;

	/**
	 * Takes four strings in the order no, sid, sign, gversion and stores them without checks.
	 */
	public GetUserInfoRequest(String no ,String sid, String sign, String gversion){
		this.no = no;
		this.sid = sid;
		this.sign = sign;
		this.gversion= gversion;
	}
	
	/** 基本信息 协议标识 个人信息 */
	public String no;
	/** 用户id */
	public String sid;
	/** 用户签名 */
	public String sign;
	/** 软件版本 */
	public String gversion;
	
	@Override
	public String fetchUrl() {
		return IRequest.BASE_REQUEST;
	}

}
