/*
 * Declares nothing beyond BaseResponse except its own serialVersionUID.
 */
package com.calvario.appmarket.httpclient.response;

/**
 * @class RegisterResponse
 * @brief 注册响应类
 */
public class RegisterResponse extends BaseResponse {

	private static final long serialVersionUID = -7981712884768989789L;

}
