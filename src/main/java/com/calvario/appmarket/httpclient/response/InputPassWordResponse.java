package com.calvario.appmarket.httpclient.response;

/**
 * @class InputPassWordResponse
 * @brief 注册设置密码响应类 (223); only msg is read.
 */
public class InputPassWordResponse extends BaseResponse {

	private static final long serialVersionUID = -3213000902355782652L;
}
