/*
 * Identifies one game by gid and one device by imei for the view-collection protocol, returning
 * the shared endpoint from fetchUrl.
 */
package com.calvario.appmarket.httpclient.request;

public class CollectedRequest extends BaseRequest {

	private static final long serialVersionUID = -1958816149905737L;

	public CollectedRequest(String no, String imei, String gid) {
		this.no = no;
		this.imei = imei;
		this.gid = gid;
	}

	/**
	 * 查看收藏 协议编码
	 */
	public String no;
	/**
	 * imei 手机硬件编码
	 */
	public String imei;

	/**
	 * 游戏ID
	 */
	public String gid;

	@Override
	public String fetchUrl() {
		return IRequest.BASE_REQUEST;
	}

}
