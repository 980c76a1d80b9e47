/*
 * Password reset response carrying nothing beyond what its base class holds.
 */
package com.calvario.appmarket.httpclient.response;

/**
 * 重置密码
 */
public class ResetPswResponse extends BaseResponse{

	private static final long serialVersionUID = -7981712884768987L;


}
