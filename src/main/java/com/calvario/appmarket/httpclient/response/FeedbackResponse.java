/*
 * Has no fields of its own; the result is in the base error code and message.
 */
package com.calvario.appmarket.httpclient.response;

public class FeedbackResponse extends BaseResponse {

    private static final long serialVersionUID = -79817128989733L;

}
