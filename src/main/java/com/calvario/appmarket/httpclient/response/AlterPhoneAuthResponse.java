/*
 * Carries only the error code and message that BaseResponse parses.
 */
package com.calvario.appmarket.httpclient.response;

public class AlterPhoneAuthResponse extends BaseResponse {

    private static final long serialVersionUID = 8836536589054729099L;

}
