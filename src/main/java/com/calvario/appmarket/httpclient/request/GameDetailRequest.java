/*
 * Asks the shared endpoint for one game's details, passing the game's gid and the phone's phid
 * with the protocol identifier.
 */
package com.calvario.appmarket.httpclient.request;

public class GameDetailRequest extends BaseRequest {

	private static final long serialVersionUID = -1918858816149905737L;

	public GameDetailRequest(String no, String gid, String phid) {
		this.no = no;
		this.gid = gid;
		this.phid = phid;
	}

	/**
	 * 协议编号 详情
	 */
	public String no;
	/**
	 * 游戏ID
	 */
	public String gid;
	/**
	 * 手机唯一标识
	 */
	public String phid;

	@Override
	public String fetchUrl() {
		return IRequest.BASE_REQUEST;
	}

}
