/*
 * Stand-in for the Umeng push SDK: the callback that receives the device token.
 */
package com.umeng.message;

/**
 * Receives the device token once push registration is done.
 */
public interface IUmengRegisterCallback {

	void onRegistered(String deviceToken);
}
