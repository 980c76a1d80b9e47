/*
 * Request holding one public no field; its fetchUrl returns the same fixed service address
 * whatever no holds.
 */
package com.calvario.appmarket.httpclient;

import com.calvario.appmarket.httpclient.request.BaseRequest;

public class GetSomeoneLoveInfoRequest extends BaseRequest {
	
	private static final long serialVersionUID = 510267897184523501L;
	
	public String no;

	public GetSomeoneLoveInfoRequest(String no) {
		this.no = no;
	}

	@Override
	public String fetchUrl() {
		return "http://api.market.example:8081/market/app/service.shtml";
	}

}
