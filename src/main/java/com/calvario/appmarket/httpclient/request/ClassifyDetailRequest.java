/*
 * Holds a paged query for the category detail protocol, carrying curpage, pagesize and a gsid
 * string to the shared endpoint.
 */
package com.calvario.appmarket.httpclient.request;

public class ClassifyDetailRequest extends BaseRequest {

	private static final long serialVersionUID = -6849553724185580955L;

	/**
	 * Page values come before gsid here, while ClassifyListRequest puts its id string first.
	 */
	public ClassifyDetailRequest(String no,int curpage,int pagesize,String gsid) {
		this.no = no;
		this.curpage = curpage;
		this.pagesize = pagesize;
		this.gsid=gsid;
	}

	/**
	 * 协议编号
	 */
	public String no;

	/**
	 * 第几页
	 */
	public int curpage;
	/**
	 * 每页显示几条数据
	 */
	public int pagesize;

	public String gsid;
	
	@Override
	public String fetchUrl() {
		return IRequest.BASE_REQUEST;
	}

}
