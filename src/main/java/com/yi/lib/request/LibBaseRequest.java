package com.yi.lib.request;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * Base request. fetchPost() sends the subclass's public fields as one JSON object; the two flags
 * below stay off the wire.
 */
public abstract class LibBaseRequest implements ILibRequest, Serializable {

	private static final long serialVersionUID = 2470148375923458164L;

	/** 是否请求网络 */
	@JSONField(serialize = false)
	public boolean isRequestNetwork = true;

	/** 是否只读缓存 */
	@JSONField(serialize = false)
	public boolean isRequestFromCache = false;

	public LibBaseRequest() {
	}

	public LibBaseRequest(boolean isRequestNetwork) {
		this.isRequestNetwork = isRequestNetwork;
	}

	/**
	 * No address of its own: every request that goes out sets its own.
	 */
	@Override
	public String fetchUrl() {
		return null;
	}

	/**
	 * Public fields as JSON, null fields left out.
	 */
	@Override
	public String fetchPost() {
		return JSON.toJSONString(this);
	}
}
