/*
 * Pairs a protocol identifier with a location string, passed in as given, and returns the shared
 * endpoint from fetchUrl.
 */
package com.calvario.appmarket.httpclient.request;

public class HomeTouchMeRequest  extends BaseRequest{

	private static final long serialVersionUID = -1918858816149905737L;

	public HomeTouchMeRequest(String no,String location){
		this.no = no;
		this.location = location;
	}
	
	/** 协议标识 */
	public String no;
	
	/** 位置 */
	public String location;
	
	@Override
	public String fetchUrl() {
		return IRequest.BASE_REQUEST;
	}

}
