/*
 * Requests the list of report types, with no string as its only field and the shared service
 * endpoint as its target.
 */
package com.calvario.appmarket.httpclient.request;

public class ReportTypeRequest extends BaseRequest {
	private static final long serialVersionUID = -6602857642838637169L;

	/* *
	 * 举报类型请求
	 */
	public ReportTypeRequest(String no) {
		// no is stored unchanged.
		this.no = no;

	}

	public String no;

	
	@Override
	public String fetchUrl() {
		return "http://gm.appmarket.example:8081/market/api/service.shtml";
	}

}
