package com.yi.lib.parse;

import com.alibaba.fastjson.JSON;
import com.yi.lib.exception.ParseException;
import com.yi.lib.response.IResponse;

/**
 * Turns JSON text into a response with fastjson.
 */
public class JsonParser {

	/**
	 * Returns a new object of the target's class filled from the JSON (@JSONField on setters and
	 * fields is honoured). Never null: empty or bad text throws ParseException.
	 */
	public static IResponse parse(String json, IResponse target) throws ParseException {
		IResponse response;
		try {
			response = JSON.parseObject(json, target.getClass());
		} catch (RuntimeException e) {
			throw new ParseException(e);
		}
		if (response == null) {
			throw new ParseException("empty json: " + json);
		}
		return response;
	}
}
