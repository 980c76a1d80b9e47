/*
 * Holds a paged gift-list query for one game by gid, adding the phone's phid that the other
 * per-game paged requests here lack.
 */
package com.calvario.appmarket.httpclient.request;

public class GameGiftRequest extends BaseRequest{

	private static final long serialVersionUID = 2405955989543461405L;

	/**
	 * phid is the last argument, after gid.
	 */
	public GameGiftRequest(String no,int curpage,int pagesize,String gid,String phid) {
		this.no = no;
		this.curpage=curpage;
		this.pagesize=pagesize;
		this.gid=gid;
		this.phid=phid;
	}

	/**
	 * 协议编号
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
	
	/**
	 * phid手机唯一标识
	 */
	public String phid;
	
	@Override
	public String fetchUrl() {
		return IRequest.BASE_REQUEST;
	}

}
