/*
 * Carries a password recovery with a contact string and device imei, and no sid or sign.
 */
package com.calvario.appmarket.httpclient.request;

public class FindPswRequest extends BaseRequest{

	private static final long serialVersionUID = -1918858816149905739L;

	/**
	 * imei comes before contact in the arguments, though the fields declare them the other way
	 * round.
	 */
	public FindPswRequest(String no,String imei,String contact){
		this.no=no;
		this.contact=contact;
		this.imei=imei;
	}
	
	/** 找回密码 协议标识 */
	public String no;
	/** 联系方式 */
	public String contact;
	/** imei  */
	public String imei;

	@Override
	public String fetchUrl() {
		return IRequest.BASE_REQUEST;
	}

}
