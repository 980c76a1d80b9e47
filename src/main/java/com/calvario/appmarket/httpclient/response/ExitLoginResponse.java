package com.calvario.appmarket.httpclient.response;

/**
 * @class ExitLoginResponse
 * @brief 退出登录响应类 (220); only msg is read.
 */
public class ExitLoginResponse extends BaseResponse {

	private static final long serialVersionUID = -252982292556345583L;
}
