/*
 * Defines the single endpoint address that every request class here returns.
 */
package com.calvario.appmarket.httpclient.request;

import com.yi.lib.request.ILibRequest;

public interface IRequest extends ILibRequest {

	final public static String BASE_REQUEST = "http://api.appmarket.example:8081/market/svc/service.shtml";

}
