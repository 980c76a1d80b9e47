/*
 * Holds a paged shop-listing query that carries a user's sid and sign or none, depending on which
 * constructor is used.
 */
package com.calvario.appmarket.httpclient.request;

public class GetLaShopRequest extends BaseRequest{

	private static final long serialVersionUID = -4857271536773859581L;

	public GetLaShopRequest(String no, String sid, String sign, int curpage,
			int pagesize) {
		this.no = no;
		this.sid = sid;
		this.sign = sign;
		this.curpage = curpage;
		this.pagesize = pagesize;
	}

	/**
	 * Leaves sid and sign null, so only no, curpage and pagesize hold values.
	 */
	public GetLaShopRequest(String no, int curpage,
			int pagesize) {
		this.no = no;
		this.curpage = curpage;
		this.pagesize = pagesize;
	}
	/** 协议标识 辣酱商城 */
	public String no;
	/** 用户id */
	public String sid;
	/** 用户签名 */
	public String sign;
	/** 第几页 */
	public int curpage;
	/** 多少条数据 */
	public int pagesize;
	
	@Override
	public String fetchUrl() {
		return IRequest.BASE_REQUEST;
	}

}
