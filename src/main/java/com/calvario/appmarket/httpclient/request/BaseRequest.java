/*
 * Joins LibBaseRequest with IRequest and forwards both constructors and fetchUrl unchanged to the
 * library.
 */
package com.calvario.appmarket.httpclient.request;

import com.yi.lib.request.LibBaseRequest;

public abstract class BaseRequest extends LibBaseRequest implements IRequest {

	private static final long serialVersionUID = 5561138003630664433L;

	/**
	 * Subclass constructors that make no explicit super call run through here.
	 */
	public BaseRequest() {

	}

	/**
	 * @param isRequestNetwork
	 *            是否请求网络
	 * */
	public BaseRequest(boolean isRequestNetwork) {
		super(isRequestNetwork);
	}

	@Override
	public String fetchUrl() {
		return super.fetchUrl();
	}

}
