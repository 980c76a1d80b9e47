/*
 * Carries a gift package id, a game id and a phone id under one protocol identifier for the shared
 * endpoint.
 */
package com.calvario.appmarket.httpclient.request;

public class GiftPullDownRequest extends BaseRequest{

	private static final long serialVersionUID = 8685375792022996722L;

	/**
	 * Argument order is no, giftinfoid, phid, gid.
	 */
	public GiftPullDownRequest(String no,String giftinfoid,String phid,String gid){
		this.no = no;
		this.phid=phid;
		this.gid=gid;
		this.giftinfoid=giftinfoid;
	}
	
	/** 协议标识 */
	public String no;
	/** 礼包ID */
	public String giftinfoid;
	/** 手机唯一标识 */
	public String phid;
	/** 游戏id */
	public String gid;
	
	@Override
	public String fetchUrl() {
		return IRequest.BASE_REQUEST;
	}
}
