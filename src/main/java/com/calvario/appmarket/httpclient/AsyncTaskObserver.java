/*
 * Observer that is also called when a request starts and handed the response when the request
 * finishes.
 */
package com.calvario.appmarket.httpclient;

import com.calvario.appmarket.httpclient.request.BaseRequest;
import com.calvario.appmarket.httpclient.response.BaseResponse;

public interface AsyncTaskObserver extends Observer {
	public void onPreExecute(BaseRequest request);
	public void onPostExecute(BaseResponse response) ;
}
