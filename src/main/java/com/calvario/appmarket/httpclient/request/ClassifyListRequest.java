/*
 * Holds a paged category-list query, made of a typeid plus page number and page size, for the
 * shared endpoint.
 */
package com.calvario.appmarket.httpclient.request;

public class ClassifyListRequest extends BaseRequest {

	private static final long serialVersionUID = -4950081820612537518L;

	/**
	 * typeid precedes the two ints here, unlike ClassifyDetailRequest, whose gsid comes last.
	 */
	public ClassifyListRequest(String no,String typeid,int curpage,int pagesize) {
		this.no = no;
		this.typeid = typeid;
		this.curpage = curpage;
		this.pagesize = pagesize;
	}

	/**
	 * 协议编号
	 */
	public String no;
	/**
	 * 类型ID
	 */
	public String typeid;
	/**
	 * 第几页
	 */
	public int curpage;
	/**
	 * 每页显示几条数据
	 */
	public int pagesize;

	@Override
	public String fetchUrl() {
		return IRequest.BASE_REQUEST;
	}

}
