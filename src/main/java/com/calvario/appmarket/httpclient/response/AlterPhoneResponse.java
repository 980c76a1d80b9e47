/*
 * Adds no fields; error code and message come from BaseResponse.
 */
package com.calvario.appmarket.httpclient.response;

public class AlterPhoneResponse extends BaseResponse {

    private static final long serialVersionUID = -450599921423069694L;

}
