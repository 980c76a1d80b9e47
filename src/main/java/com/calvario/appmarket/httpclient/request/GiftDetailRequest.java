/*
 * Asks for one gift package's details by giftid, sending the phone's phid and the protocol
 * identifier to the shared endpoint.
 */
package com.calvario.appmarket.httpclient.request;

public class GiftDetailRequest extends BaseRequest{

	private static final long serialVersionUID = -8243222304209129310L;

	public GiftDetailRequest(String no,String phid,String giftid){
		this.no = no;
		this.phid=phid;
		this.giftid=giftid;
	}
	
	/** 协议标识 礼包详情 */
	public String no;
	/** 手机唯一标识 */
	public String phid;
	/** 礼包id */
	public String giftid;
	
	@Override
	public String fetchUrl() {
		return IRequest.BASE_REQUEST;
	}

}
