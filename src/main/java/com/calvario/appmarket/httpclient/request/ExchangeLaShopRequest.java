/*
 * Carries a shop exchange for a signed-in user, with sid and sign plus the int giftbagid of the
 * chosen item.
 */
package com.calvario.appmarket.httpclient.request;

public class ExchangeLaShopRequest  extends BaseRequest {

	private static final long serialVersionUID = 6376163965359132765L;

	/**
	 * giftbagid is the only int here; the three strings are stored untouched.
	 */
	public ExchangeLaShopRequest(String no, String sid, String sign, int giftbagid) {
		this.no = no;
		this.sid = sid;
		this.sign = sign;
		this.giftbagid = giftbagid;
	}

	/** 协议标识 兑换辣酱商城 */
	public String no;
	/** 用户id */
	public String sid;
	/** 用户签名 */
	public String sign;
	/** 辣酱商城ID*/
	public int giftbagid;
	
	@Override
	public String fetchUrl() {
		return IRequest.BASE_REQUEST;
	}

}
