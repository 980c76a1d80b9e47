package com.yi.lib.exception;

/**
 * Thrown when a reply cannot be turned into a response. Unchecked.
 */
public class ParseException extends RuntimeException {

	private static final long serialVersionUID = -6154370185290937367L;

	public ParseException(String message) {
		super(message);
	}

	public ParseException(Throwable cause) {
		super(cause);
	}
}
