/*
 * Stand-in for the Tencent QQ SDK: the listener of a QQ call.
 */
package com.tencent.tauth;

/**
 * Receives the result of a QQ call; onComplete gets an org.json.JSONObject.
 */
public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
