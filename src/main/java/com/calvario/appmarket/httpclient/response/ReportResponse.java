package com.calvario.appmarket.httpclient.response;

/**
 * @class ReportResponse
 * @brief 举报响应类 (112). Its int flag (0 = accepted) hides BaseResponse.flag.
 */
public class ReportResponse extends BaseResponse {

	private static final long serialVersionUID = 3148263768601897430L;

	private int flag;

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}
}
