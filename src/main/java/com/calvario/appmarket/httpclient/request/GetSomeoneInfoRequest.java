/*
 * Carries only a protocol identifier, with no user or target id, and returns the shared endpoint
 * from fetchUrl.
 */
package com.calvario.appmarket.httpclient.request;

public class GetSomeoneInfoRequest extends BaseRequest{

	private static final long serialVersionUID = 7947948640918892802L;

	public GetSomeoneInfoRequest(String no){
		this.no = no;
	}
	
	/** 协议标识 */
	public String no;
	
	@Override
	public String fetchUrl() {
		return IRequest.BASE_REQUEST;
	}

}
