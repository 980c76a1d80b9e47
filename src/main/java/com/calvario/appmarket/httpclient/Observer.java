/*
 * Callback interface: update receives the Observable that fired and the BaseResponse it carries.
 */
package com.calvario.appmarket.httpclient;

import com.calvario.appmarket.httpclient.response.BaseResponse;

public interface Observer {
	public void update(Observable observable, BaseResponse respons);
}
