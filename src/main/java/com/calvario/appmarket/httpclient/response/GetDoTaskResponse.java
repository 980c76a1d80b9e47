package com.calvario.appmarket.httpclient.response;

/**
 * @class GetDoTaskResponse
 * @brief 做任务响应类 (208); mycode 0 means the task was counted.
 */
public class GetDoTaskResponse extends BaseResponse {

	private static final long serialVersionUID = -1468510857532060254L;

	private int mycode;

	public int getMycode() {
		return mycode;
	}

	public void setMycode(int mycode) {
		this.mycode = mycode;
	}
}
