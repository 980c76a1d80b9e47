/*
 * Holds a paged ranking query, made of the protocol identifier plus page number and page size, for
 * the shared endpoint.
 */
package com.calvario.appmarket.httpclient.request;

public class AllRankListRequest extends BaseRequest{

	private static final long serialVersionUID = -8243222304209129310L;

	/**
	 * Stores the arguments unchecked, so zero or negative page values pass through as given.
	 */
	public AllRankListRequest(String no,int curpage,int pagesize){
		this.no = no;
		this.curpage=curpage;
		this.pagesize=pagesize;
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
	 * 每页几条数据
	 */
	public int pagesize;

	@Override
	public String fetchUrl() {
		return IRequest.BASE_REQUEST;
	}

}
