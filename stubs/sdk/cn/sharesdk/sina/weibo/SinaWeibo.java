/*
 * Stand-in for the ShareSDK Sina Weibo platform: only its name is used, to ask
 * ShareSDK for the platform.
 */
package cn.sharesdk.sina.weibo;

/**
 * Sina Weibo platform of ShareSDK (stand-in: the name).
 */
public class SinaWeibo {

	public static final String NAME = "SinaWeibo";
}
