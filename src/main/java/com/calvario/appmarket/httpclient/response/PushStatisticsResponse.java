/*
 * Declares no fields beyond those of BaseResponse, only a serialVersionUID.
 */
package com.calvario.appmarket.httpclient.response;

/**
 * @class PushStatisticsResponse
 */
public class PushStatisticsResponse extends BaseResponse {
	private static final long serialVersionUID = 2216719681807672004L;
}
