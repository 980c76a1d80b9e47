/*
 * Adds nothing beyond the base error code and message.
 */
package com.calvario.appmarket.httpclient.response;

public class BindPhoneResponse extends BaseResponse {

    private static final long serialVersionUID = 2371620924657017968L;

}
