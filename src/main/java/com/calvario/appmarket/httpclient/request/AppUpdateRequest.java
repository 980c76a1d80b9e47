/*
 * Asks the shared endpoint about an app update for one device, identified by its imei plus the
 * protocol identifier.
 */
package com.calvario.appmarket.httpclient.request;

public class AppUpdateRequest extends BaseRequest {

	private static final long serialVersionUID = -1918858816149905737L;

	public AppUpdateRequest(String no, String imei) {
		this.no = no;
		this.imei = imei;
	}

	/**
	 * 协议标识 更新
	 */
	public String no;

	/**
	 * 手机唯一标识
	 */
	public String imei;

	@Override
	public String fetchUrl() {
		return IRequest.BASE_REQUEST;
	}

}
