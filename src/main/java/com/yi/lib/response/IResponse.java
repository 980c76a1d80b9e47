/*
 * Defines a serializable response type with shared integer status codes and a method that builds a
 * response from JSON text.
 */
package com.yi.lib.response;

import com.yi.lib.exception.ParseException;

import java.io.Serializable;

public interface IResponse extends Serializable{
	
	public static final int RESPONSE_SUCC = 0;
	public static final int RESPONSE_FAIL = 1;
	public static final int RESPONSE_USER_CANCEL = -2;
	public static final int RESPONSE_DATA_ERROR = -3;
	public static final int RESPONSE_NO_NETWORK = -4;
	public static final int SERVER_ERROR_ARTICLE_DELETED = 200;
	
	/**
	 * Implementations report JSON they cannot read by throwing ParseException.
	 */
	IResponse parse(String jsonString) throws ParseException;

}
