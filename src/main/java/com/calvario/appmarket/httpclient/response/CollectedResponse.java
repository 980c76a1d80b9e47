/*
 * Carries only the base error code and message.
 */
package com.calvario.appmarket.httpclient.response;

public class CollectedResponse extends BaseResponse {

    private static final long serialVersionUID = 230924657017968L;

}
