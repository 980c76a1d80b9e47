package com.calvario.appmarket.httpclient.response;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * @class ExchangeLaShopResponse
 * @brief 兑换礼包响应类 (225): the gift code, or the server's msg when there is none. Both are read
 *        as public fields.
 */
public class ExchangeLaShopResponse extends BaseResponse {

	private static final long serialVersionUID = 879254631904150540L;

	public String giftbagcode;

	public String msg;

	public void setGiftbagcode(String giftbagcode) {
		this.giftbagcode = giftbagcode;
	}

	/**
	 * "msg" binds here, so the public field gets it as well as getMsg().
	 */
	@Override
	@JSONField(name = "msg")
	public void setResultMsg(String msg) {
		super.setResultMsg(msg);
		this.msg = msg;
	}
}
