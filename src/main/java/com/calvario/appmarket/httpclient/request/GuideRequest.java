/*
 * Carries just a protocol identifier and returns the shared endpoint from fetchUrl; no device or
 * user values are set.
 */
package com.calvario.appmarket.httpclient.request;

public class GuideRequest extends BaseRequest {

	private static final long serialVersionUID = -4133243281519136669L;

	public GuideRequest(String no ){
		this.no = no;
	}
	/** 协议标识 */
	public String no;

	@Override
	public String fetchUrl() {
		return IRequest.BASE_REQUEST;
	}
}
