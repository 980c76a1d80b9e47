/*
 * Holds a paged activity-list query of curpage and pagesize with no game id, unlike
 * GameActivityRequest, which adds a gid.
 */
package com.calvario.appmarket.httpclient.request;

public class HuoDongRequest extends BaseRequest{

	private static final long serialVersionUID = -2874680078696532951L;

	public HuoDongRequest(String no ,int curpage,int pagesize){
		this.no = no;
		this.curpage= curpage;
		this.pagesize=pagesize;
	}
	
	/** 活动列表  协议标识 */
	public String no;
	/** 第几页 */
	public int curpage;
	/** 每页条数 */
	public int pagesize;
	
	@Override
	public String fetchUrl() {
		return IRequest.BASE_REQUEST;
	}

}
