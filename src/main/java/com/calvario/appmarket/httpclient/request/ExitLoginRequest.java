/*
 * Carries the user's sid and sign for the logout protocol, using the same three-field layout as
 * ChangePswRequest.
 */
package com.calvario.appmarket.httpclient.request;

public class ExitLoginRequest extends BaseRequest{

	private static final long serialVersionUID = 7366551496768140137L;

	public ExitLoginRequest(String no ,String sid, String sign){
		this.no=no;
		this.sid = sid;
		this.sign = sign;
	}
	
	/** 协议标识 退出登录 */
	public String no;
	/**用户Id  */
	public String sid;
	/** 用户签名 */
	public String sign;
	
	@Override
	public String fetchUrl() {
		return IRequest.BASE_REQUEST;
	}

}
