/*
 * Requests home-page data with nothing but the protocol identifier, sent to the shared endpoint.
 */
package com.calvario.appmarket.httpclient.request;

public class HomeRequest extends BaseRequest{

	private static final long serialVersionUID = -1918858816149905737L;

	public HomeRequest(String no){
		this.no = no;
	}
	
	/** 首页 协议标识 */
	public String no;
	
	@Override
	public String fetchUrl() {
		return IRequest.BASE_REQUEST;
	}

}
