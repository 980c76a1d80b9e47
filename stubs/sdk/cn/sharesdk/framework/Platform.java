/*
 * Stand-in for ShareSDK: one share/sign-in platform (Weibo, Wechat, QQ, ...).
 * authorize() signs in with this device's identity: the user id is made from the
 * platform name, the device id and the package (the same on one device), and is stored with a token in PlatformDb. share() reports the
 * share as done. Both answer the listener later, on the main thread.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.util.HashMap;
import java.util.UUID;

/**
 * A share/sign-in platform (stand-in).
 */
public class Platform {

	public static final int SHARE_WEBPAGE = 4;
	public static final int ACTION_SHARE = 9;
	// the action reported by authorize()
	private static final int ACTION_AUTHORIZING = 1;

	private final Context mContext;
	private final String mName;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private PlatformActionListener mListener;

	Platform(Context context, String name) {
		mContext = context;
		mName = name;
	}

	public String getName() {
		return mName;
	}

	/** ShareSDK's number of the platform. */
	public int getId() {
		if ("SinaWeibo".equals(mName)) {
			return 1;
		} else if ("QZone".equals(mName)) {
			return 6;
		} else if ("Wechat".equals(mName)) {
			return 22;
		} else if ("WechatMoments".equals(mName)) {
			return 23;
		} else if ("QQ".equals(mName)) {
			return 24;
		} else if ("WechatFavorite".equals(mName)) {
			return 37;
		}
		return 0;
	}

	public PlatformDb getDb() {
		return new PlatformDb(mContext, mName);
	}

	/** True once the platform is signed in on this device. */
	public boolean isValid() {
		return getDb().getToken() != null;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		mListener = listener;
	}

	/** The stand-in has no client app to sign in through, so this changes nothing. */
	public void SSOSetting(boolean disable) {
	}

	/** Signs in with this device's identity and reports it to the listener. */
	public void authorize() {
		String userId = hash(mName + ":user");
		getDb().save(hash(mName + ":token:" + userId), userId);
		final HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("id", userId);
		report(ACTION_AUTHORIZING, res);
	}

	/** Reports the share as done; the listener gets the shared fields. */
	public void share(ShareParams params) {
		report(ACTION_SHARE, new HashMap<String, Object>(params.mParams));
	}

	private void report(final int action, final HashMap<String, Object> res) {
		final PlatformActionListener listener = mListener;
		if (listener == null) {
			return;
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(Platform.this, action, res);
			}
		});
	}

	// The text with the device id and package, hashed (hex MD5).
	private String hash(String text) {
		String seed = text + ":" + Settings.Secure.getString(mContext.getContentResolver(),
				Settings.Secure.ANDROID_ID) + ":" + mContext.getPackageName();
		return UUID.nameUUIDFromBytes(seed.getBytes()).toString().replace("-", "");
	}

	/**
	 * What to share; the stand-in keeps the fields by name.
	 */
	public static class ShareParams {

		final HashMap<String, Object> mParams = new HashMap<String, Object>();

		public void setTitle(String title) {
			mParams.put("title", title);
		}

		public void setTitleUrl(String titleUrl) {
			mParams.put("titleUrl", titleUrl);
		}

		public void setText(String text) {
			mParams.put("text", text);
		}

		public void setUrl(String url) {
			mParams.put("url", url);
		}

		public void setSiteUrl(String siteUrl) {
			mParams.put("siteUrl", siteUrl);
		}

		public void setShareType(int shareType) {
			mParams.put("shareType", shareType);
		}

		public void setImageData(Bitmap imageData) {
			mParams.put("imageData", imageData);
		}
	}
}
