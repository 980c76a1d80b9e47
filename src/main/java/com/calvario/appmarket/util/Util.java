package com.calvario.appmarket.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;

import com.calvario.appmarket.R;
import com.calvario.appmarket.client.ui.ShareDialog;
import com.calvario.appmarket.download.DownloadManager;
import com.calvario.appmarket.download.DownloadThread;
import com.yi.lib.utils.FileUtils;
import com.yi.lib.utils.ToolUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.util.Random;

/**
 * Static helpers shared by the screens, the download engine and the services: starting
 * screens, device and network facts, sizes and counts as text, installing and launching games.
 */
public class Util {

	/**
	 * Size texts in KB carry this suffix; any other size text is MB.
	 */
	private static final String KB = "KB";

	private static final int[] HOT_WORD_BGS = { R.drawable.hotword_bg1,
			R.drawable.hotword_bg2, R.drawable.hotword_bg3, R.drawable.hotword_bg4 };

	private static int hotWordIndex = 0;

	public static void startActivity(Context context, Class<?> cls) {
		startActivity(context, cls, null);
	}

	public static void startActivity(Context context, Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(context, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		// Outside an activity there is no task to start the screen in.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void startActivityForResult(Activity activity, Class<?> cls, int requestCode) {
		startActivityForResult(activity, cls, null, requestCode);
	}

	public static void startActivityForResult(Activity activity, Class<?> cls, Bundle bundle,
			int requestCode) {
		Intent intent = new Intent(activity, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Starts the screen sliding in from the right.
	 */
	public static void startRightActivity(Context context, Class<?> cls) {
		startActivity(context, cls);
		if (context instanceof Activity) {
			((Activity) context).overridePendingTransition(R.anim.move_right_in_activity, 0);
		}
	}

	/**
	 * A value saved through PreferencesUtils, as text; "" when there is none.
	 */
	public static String getPfData(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences(
				PreferencesUtils.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		// Some keys are saved as int, others as String.
		Object value = sp.getAll().get(key);
		return value == null ? "" : String.valueOf(value);
	}

	public static boolean getSharedPreferences(Context context, String key, boolean defValue) {
		SharedPreferences sp = context.getSharedPreferences(
				Constants.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
		return sp.getBoolean(key, defValue);
	}

	public static void saveSharedPreferences(Context context, String key, boolean value) {
		SharedPreferences sp = context.getSharedPreferences(
				Constants.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
		sp.edit().putBoolean(key, value).commit();
	}

	/**
	 * The device id: the IMEI when the system gives it, else ANDROID_ID, else a 15-digit id made
	 * once and kept in the preferences.
	 */
	public static synchronized String getImei(Context context) {
		String imei = null;
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			imei = tm.getDeviceId();
		} catch (Exception e) {
			// newer systems refuse the IMEI to ordinary apps
		}
		if (TextUtils.isEmpty(imei)) {
			imei = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}
		if (TextUtils.isEmpty(imei)) {
			PreferencesUtils pre = PreferencesUtils.getInstance();
			imei = pre.getStringValue(context, "imei", "");
			if (TextUtils.isEmpty(imei)) {
				Random random = new Random();
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < 15; i++) {
					sb.append(random.nextInt(10));
				}
				imei = sb.toString();
				pre.saveSharedPreferences(context, "imei", imei);
			}
		}
		return imei;
	}

	/**
	 * Size text to bytes. The server sends MB ("12.5", maybe with "M"/"MB"); bytes2kb writes KB
	 * with the suffix "KB". Empty or unreadable text gives 0.
	 */
	public static long getSize(String size) {
		if (TextUtils.isEmpty(size)) {
			return 0;
		}
		String text = size.trim().toUpperCase();
		BigDecimal unit = new BigDecimal(Constants.MB);
		if (text.endsWith(KB)) {
			text = text.substring(0, text.length() - KB.length());
			unit = new BigDecimal(1024);
		} else if (text.endsWith("MB")) {
			text = text.substring(0, text.length() - 2);
		} else if (text.endsWith("M")) {
			text = text.substring(0, text.length() - 1);
		}
		try {
			return new BigDecimal(text.trim()).multiply(unit)
					.setScale(0, RoundingMode.HALF_UP).longValue();
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Bytes as text for the screens, e.g. "12.50M" or "300.00K".
	 */
	public static String getSize(long size) {
		if (size >= Constants.MB) {
			return String.format("%.2fM", (double) size / Constants.MB);
		}
		return String.format("%.2fK", (double) size / 1024);
	}

	/**
	 * Bytes as exact KB text, e.g. 1536001 gives "1500.0009765625KB"; getSize reads it back to
	 * the same byte count.
	 */
	public static String bytes2kb(long bytes) {
		BigDecimal kb = new BigDecimal(bytes).divide(new BigDecimal(1024));
		return kb.stripTrailingZeros().toPlainString() + KB;
	}

	/**
	 * The name the engine saves a download under.
	 */
	public static String getFileNameFromUrl(String url) {
		return FileUtils.getFileName(url);
	}

	/**
	 * Placeholder for game icons.
	 */
	public static int getPic() {
		return R.drawable.pic_default_icon;
	}

	/**
	 * Placeholder for game screenshots.
	 */
	public static int getPic1() {
		return R.drawable.pic_default_shot;
	}

	/**
	 * Placeholder for wide pictures (banners, topics).
	 */
	public static int getPic2() {
		return R.drawable.pic_default_wide;
	}

	/**
	 * Hot-word backgrounds, taken in turn.
	 */
	public static synchronized int getHotWordidPic() {
		int id = HOT_WORD_BGS[hotWordIndex];
		hotWordIndex = (hotWordIndex + 1) % HOT_WORD_BGS.length;
		return id;
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		if (TextUtils.isEmpty(packageName)) {
			return false;
		}
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Opens the system installer on the APK at path.
	 */
	public static void installApk(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(path)),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	/**
	 * Installs a finished download unless "下载之后自动安装" is off (int 0; on by default like
	 * the other switches of the setting screen).
	 */
	public static void aotoInstallApk(Context context, String path) {
		int auto = PreferencesUtils.getInstance().getIntValue(context,
				PreferencesUtils.AFTER_DOWNLOAD_AUTOINSTALL, 1);
		if (auto == 1) {
			installApk(context, path);
		}
	}

	/**
	 * After a package is installed, deletes its downloaded APK unless "安装之后删除安装包" is off
	 * (int 0; on by default like the other switches of the setting screen).
	 */
	public static void aotoDeleteFileAfterInstalled(Context context, boolean isAdded,
			DownloadManager downloadManager, String packageName) {
		if (!isAdded || TextUtils.isEmpty(packageName)) {
			return;
		}
		int delete = PreferencesUtils.getInstance().getIntValue(context,
				PreferencesUtils.AFTER_INSTALL_DELAPK, 1);
		if (delete != 1) {
			return;
		}
		boolean deleted = false;
		for (DownloadManager.DownloadTask task : downloadManager.getDownloadTask()) {
			if (packageName.equals(task.downloadInfo.pkg)
					&& task.downloadThread.getStatus() == DownloadThread.FINISHED) {
				FileUtils.delete(Constants.DOWNLOAD_PATH + getFileNameFromUrl(task.downloadInfo.url));
				deleted = true;
			}
		}
		if (!deleted) {
			// BootReceiver drops the task before this runs: find the APK among the downloads.
			File[] files = new File(Constants.DOWNLOAD_PATH).listFiles();
			if (files != null) {
				PackageManager pm = context.getPackageManager();
				for (File file : files) {
					PackageInfo info = pm.getPackageArchiveInfo(file.getAbsolutePath(), 0);
					if (info != null && packageName.equals(info.packageName)) {
						file.delete();
					}
				}
			}
		}
	}

	/**
	 * Starts the installed game.
	 */
	public static void RunAppPackname(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/**
	 * The server's score ("4.5", out of 5) as rating stars.
	 */
	public static float getScore(String score) {
		if (TextUtils.isEmpty(score)) {
			return 0;
		}
		try {
			return Float.parseFloat(score.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * A count as short text: 9527 stays "9527", 12345 gives "1.2万".
	 */
	public static String saven(int num) {
		if (num < 10000) {
			return String.valueOf(num);
		}
		return String.format("%.1f万", num / 10000f);
	}

	/**
	 * Rounds half up to the given number of decimals.
	 */
	public static float round(float value, int scale) {
		return new BigDecimal(Float.toString(value)).setScale(scale, RoundingMode.HALF_UP)
				.floatValue();
	}

	/**
	 * Opens the share panel at the bottom of the screen.
	 */
	public static void showShare(Activity activity, String name) {
		ShareDialog dialog = new ShareDialog(activity, null, name);
		dialog.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public static int getDisplayWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * The phone model, e.g. "MI 4LTE".
	 */
	public static String getPhoneType() {
		return Build.MODEL;
	}

	public static String getAndroidVersion() {
		return Build.VERSION.RELEASE;
	}

	public static int getVersionCode(Context context) {
		return getVersionCodeByPackageName(context, context.getPackageName());
	}

	public static String getVersionName(Context context) {
		return getProgramVersionName(context, context.getPackageName());
	}

	/**
	 * "WIFI", the mobile network's kind (e.g. "LTE"), or "" when offline.
	 */
	public static String getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "WIFI";
		}
		return TextUtils.isEmpty(info.getSubtypeName()) ? info.getTypeName() : info
				.getSubtypeName();
	}

	/**
	 * The SIM's operator: 中国移动, 中国联通, 中国电信, or the name the SIM gives.
	 */
	public static String getProvidersName(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String operator = tm.getSimOperator();
		if (operator == null) {
			return "";
		}
		if (operator.startsWith("46000") || operator.startsWith("46002")
				|| operator.startsWith("46007")) {
			return "中国移动";
		} else if (operator.startsWith("46001")) {
			return "中国联通";
		} else if (operator.startsWith("46003")) {
			return "中国电信";
		}
		String name = tm.getSimOperatorName();
		return name == null ? "" : name;
	}

	public static boolean isWifi(Context context) {
		return ToolUtils.isWifi(context);
	}

	/**
	 * Drops emoji (characters outside the basic plane and the symbol blocks), which the server
	 * can't store.
	 */
	public static String replaceEmoji(String source) {
		StringBuilder sb = new StringBuilder();
		int i = 0;
		while (i < source.length()) {
			int cp = source.codePointAt(i);
			i += Character.charCount(cp);
			boolean emoji = cp >= 0x10000 || (cp >= 0x2600 && cp <= 0x27BF)
					|| cp == 0xFE0F || cp == 0x200D;
			if (!emoji) {
				sb.appendCodePoint(cp);
			}
		}
		return sb.toString();
	}

	/**
	 * A mainland mobile number: 11 digits starting with 13-19.
	 */
	public static boolean isMobileNO(String mobiles) {
		return mobiles != null && mobiles.matches("^1[3-9]\\d{9}$");
	}

	/**
	 * The installed app's label, or "" when it is not installed.
	 */
	public static String getProgramName(Context context, String packageName) {
		PackageManager pm = context.getPackageManager();
		try {
			return pm.getApplicationInfo(packageName, 0).loadLabel(pm).toString();
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * The installed app's versionName, or "" when it is not installed.
	 */
	public static String getProgramVersionName(Context context, String packageName) {
		try {
			String name = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * The installed app's versionCode, or 0 when it is not installed.
	 */
	public static int getVersionCodeByPackageName(Context context, String packageName) {
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/**
	 * Pauses every download that is running, and keeps the waiting ones from starting.
	 */
	public static void pauseDownload(Context context) {
		DownloadManager manager = DownloadManager.getInstance(null, context);
		for (DownloadManager.DownloadTask task : manager.getDownloadTask()) {
			int status = task.downloadThread.getStatus();
			if (status == DownloadThread.DOWNLOADING) {
				task.downloadThread.pause();
			} else if (status == DownloadThread.START) {
				// still queued: take it off the queue
				manager.pause(task.downloadInfo.url);
			}
		}
	}

	/**
	 * Percent-encodes the characters a URL can't carry as they are (spaces, Chinese); the rest,
	 * %XX escapes included, stays as it is.
	 */
	public static String encodeURLPath(String url) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		int i = 0;
		while (i < url.length()) {
			int cp = url.codePointAt(i);
			i += Character.charCount(cp);
			String ch = new String(Character.toChars(cp));
			if (cp > 0x7f || cp == ' ') {
				sb.append(URLEncoder.encode(ch, "UTF-8").replace("+", "%20"));
			} else {
				sb.append(ch);
			}
		}
		return sb.toString();
	}
}
