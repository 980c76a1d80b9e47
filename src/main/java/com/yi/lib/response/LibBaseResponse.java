package com.yi.lib.response;

/**
 * Base response. errorCode stays at Integer.MIN_VALUE until a reply sets it.
 */
public abstract class LibBaseResponse implements IResponse {

	private static final long serialVersionUID = -3079812634125749071L;

	public int errorCode = Integer.MIN_VALUE;

	protected String errorMessage;

	protected int debug_data_order;

	protected StringBuilder mBuilder;

	public LibBaseResponse() {
	}
}
