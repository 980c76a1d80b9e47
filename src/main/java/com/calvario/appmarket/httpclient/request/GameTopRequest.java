/*
 * Holds a paged game-ranking query, made of no plus curpage and pagesize, with the same shape as
 * AllRankListRequest.
 */
package com.calvario.appmarket.httpclient.request;

public class GameTopRequest extends BaseRequest {

	private static final long serialVersionUID = -3391577719063554115L;

	/**
	 * Takes no game or user id, only the page window.
	 */
	public GameTopRequest(String no,int curpage,int pagesize){
		this.no = no;
		this.curpage=curpage;
		this.pagesize=pagesize;
	}
	
	/**
	 * 协议编号 游戏排行榜
	 */
	public String no;
	/**
	 * 第几页
	 */
	public int curpage;
	/**
	 * 每页多少条数据
	 */
	public int pagesize;

	@Override
	public String fetchUrl() {
		return IRequest.BASE_REQUEST;
	}

}
