/*
 * Carries a single flag string from the reply.
 */
package com.calvario.appmarket.httpclient.response;

import com.alibaba.fastjson.annotation.JSONField;

public class RaiseResponse extends BaseResponse{

	private static final long serialVersionUID = 2216719681807672004L;

	public String flag;
	
	/**
	 * Bound to the JSON key flag, this method stores its argument in the public flag field.
	 */
	@JSONField(name="flag")
	public void getflag(String flag) {
		this.flag = flag;
	}
}
