/*
 * Stand-in for ShareSDK: the listener of a platform's sign-in and share calls.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Receives the result of a platform action (Platform.ACTION_SHARE, ...).
 */
public interface PlatformActionListener {

	void onComplete(Platform platform, int action, HashMap<String, Object> res);

	void onError(Platform platform, int action, Throwable t);

	void onCancel(Platform platform, int action);
}
