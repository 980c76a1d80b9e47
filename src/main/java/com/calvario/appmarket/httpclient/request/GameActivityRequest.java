/*
 * Holds a paged activity-list query for one game, given by gid, for the shared endpoint.
 */
package com.calvario.appmarket.httpclient.request;

public class GameActivityRequest extends BaseRequest{

	private static final long serialVersionUID = -8752922919821513360L;

	/**
	 * Arguments run no, curpage, pagesize, gid, the same order as GameNoticeRequest,
	 * GameRaidersRequest and GameServiceRequest.
	 */
	public GameActivityRequest(String no,int curpage,int pagesize,String gid) {
		this.no = no;
		this.curpage=curpage;
		this.pagesize=pagesize;
		this.gid=gid;
	}

	/**
	 * 协议编号 获取游戏活动列表
	 */
	public String no;

	/**
	 * 游戏编号ID
	 */
	public String gid;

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
