/*
 * Reads and writes values in a single private SharedPreferences file named by
 * SHARED_PREFERENCE_NAME, with key constants for profile, level and download settings. getInstance
 * hands out a lazily created shared object that holds no fields, so each method opens the
 * preferences again from the Context it is given. saveSharedPreferences stores a value under a key
 * and commits it. getStringValue and getIntValue read the value back, or return the caller's
 * default when the key is absent.
 */
package com.calvario.appmarket.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtils {
	/**是否第一次开启软件*/
	public static final String IS_FIRST_OPEN = "is_first_open";
	/** 偏好文件名称  **/
	public static final String SHARED_PREFERENCE_NAME = "xiao_lajiao";
	/** 用户名称  **/
	public static final String USER_NAME = "user_name";
	/** 用户真实名称  **/
	public static final String USER_REAL_NAME = "user_real_name";
	/** 用户的用户规则码  **/
	public static final String SID = "sid";
	/** 用户id  **/
	public static final String ID = "id";
	/** 登录token  **/
	public static final String LOGIN_TOKEN = "sign";
	/**用户的电话**/
	public static final String USER_PHONE = "user_phone";
	/**用户的qq**/
	public static final String USER_QQ = "user_qq";
	/**用户的爱好**/
	public static final String USER_HOBBY = "user_hobby";
	/**用户的性别**/
	public static final String USER_SEX = "user_sex";
	/**用户的生日**/
	public static final String USER_BIRTHDAY = "user_birthday";
	/**经验*/
	public static final String EXPS = "exps";
	/**经验最大值*/
	public static final String EXPSMAX = "expsmax";
	/**当前经验*/
	public static final String CURRENTEXPS = "currentexps";
	/**当前等级*/
	public static final String USER_GRADE = "grade";
	/**当前壳币*/
	public static final String LACOUNT = "lacount";
	public static final String EXPUP = "expup";

	/**
	 * Created on the first getInstance call and reused after that. It carries no state of its own.
	 */
	private static PreferencesUtils mSharedPreferencesUtils = null;
	
	public static PreferencesUtils getInstance() {
		if (mSharedPreferencesUtils == null) {
			mSharedPreferencesUtils = new PreferencesUtils();
		}
		return mSharedPreferencesUtils;
	}
	/**
	 * 保存用户偏好信息
	 *@param mossContext
	 *@param key
	 *@param value
	 */
	public void saveSharedPreferences(Context mossContext, String key, Object value) {
		SharedPreferences preferences = mossContext.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = preferences.edit();
		// A String, including the empty string, is stored by this branch. Boolean and Integer
		// values go through putBoolean and putInt. A Long, a Float or null matches none of the put
		// branches, so commit then writes nothing new.
		if (value instanceof String) {
			edit.putString(key, (String) value);
			MLog.e("the value name is String type  the value is :" + value);
		} else if (value instanceof Boolean) {
			edit.putBoolean(key, (Boolean) value);
		} else if (value instanceof Integer) {
			edit.putInt(key, (Integer) value);
		} else if ("".equals(value)) {
			MLog.e("the value name is empty type  the value is :" + value);
			edit.clear();
		}
		// commit writes before it returns, so a read made straight after this call sees the new
		// value.
		edit.commit();
	}

	/**
	 * 根据key值，取回对应的值，如果没有，则获取默认值
	 *@param mossContext
	 *@param key
	 *@param defaultValue
	 *@return
	 */
	public String getStringValue(Context mossContext, String key, String defaultValue) {
		SharedPreferences preferences = mossContext.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		// SharedPreferences throws ClassCastException if the key holds a value of another type.
		// For example, a value saved as an Integer cannot be read back here.
		return preferences.getString(key, defaultValue);
	}
	
	/**
	 * 根据key值，取回对应的值，如果没有，则获取默认值
	 *@param mossContext
	 *@param key
	 *@param defaultValue
	 *@return
	 */
	public int getIntValue(Context mossContext, String key, int defaultValue) {
		SharedPreferences preferences = mossContext.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		// Only a value stored with putInt reads back. A String such as "5" saved under the same
		// key is not converted and throws ClassCastException.
		return preferences.getInt(key, defaultValue);
	}
	/**无线网提醒*/
	public static final String NOWIFI_REMIND = "nowiFiremind";
	/**wifi自动更新*/
	public static final String  WIFI_AUTOUPDATE ="wifi_autoupdate";
	/**安装之后删除安装包*/
	public static final String AFTER_INSTALL_DELAPK = "after_install_delapk";
	/**下载之后自动安装*/
	public static final String  AFTER_DOWNLOAD_AUTOINSTALL= "after_download_autoinstall";
	/**是否允许多线程下载*/
	public static final String ALLOW_BDDOWNLOAD = "allow_BDDownload";
	/**允许下载的任务最大个数*/
	public static final String DOWNLOAD_MAX ="downloadmax";
}
