package com.calvario.appmarket.httpclient.response;

/**
 * @class ChangePswResponse
 * @brief 修改密码响应类; nothing is read.
 */
public class ChangePswResponse extends BaseResponse {

	private static final long serialVersionUID = -4120164744154890077L;
}
