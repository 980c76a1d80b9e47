/*
 * Gathers app-wide constants: size units and free-space thresholds, storage directories under
 * external storage, login and sharing settings, and preference names and keys. The paths are
 * computed once, when the interface is first loaded, from
 * Environment.getExternalStorageDirectory().
 */
package com.calvario.appmarket.util;

import android.os.Environment;

import java.io.File;

public interface Constants {
	
	/**
	 * One megabyte in bytes: 1024 × 1024 = 1,048,576.
	 */
	public static final int MB = 1024 * 1024;
	public static final int MIN_SD_SPACE = 10;
	public static final long EXIT_TIME=2000;

	/**
	 * Ends with a separator, so TMP_PATH and FILE_PATH can append their folder names directly.
	 */
	public static final String BASE_PATH = Environment.getExternalStorageDirectory() + java.io.File.separator + "com.calvario.appmarket" + File.separator;
	public static final String TMP_PATH = BASE_PATH + "temp";
	public static final String FILE_PATH = BASE_PATH + "files";
	/**
	 * CACHE_PATH and DOWNLOAD_PATH end with a separator, unlike TMP_PATH and FILE_PATH, so a file
	 * name can be appended without adding one.
	 */
	public static final String CACHE_PATH = FILE_PATH + File.separator + "cache" + File.separator;
	public static final String DOWNLOAD_PATH = FILE_PATH + File.separator + "download" + File.separator;
	
	public static final String TIPUPDATE = "tipupdate";

	
	public static final String WHOLESALE_CONV = ".jpg";
	public static final int CACHE_SIZE = 10;
	public static final int FREE_SD_SPACE_NEEDED_TO_CACHE = 10;
	/**
	 * Built from the external storage root on its own rather than from BASE_PATH, and has no
	 * trailing separator.
	 */
	public static final String FILE_SAVE_PATH = Environment.getExternalStorageDirectory() + java.io.File.separator + "download";
	
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	public static final String QQ_LOGIN="YOUR_QQ_APP_ID";
	public static final String REDIRECT_URL = "http://www.sina.com";
	/**
	 * The pieces join into one comma-separated list with no spaces.
	 */
	public static final String SCOPE =
			"email,direct_messages_read,direct_messages_write,"
			+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
			+ "follow_app_official_microblog," + "invitation_write";
	
	
	public final static String CACHDIR = "imagecache";
	
	public static final String SHARED_PREFERENCES_NAME = "com.calvario.appmarket";
	
	public static final String IS_LOGIN = "is_login";
	public static final String USER_INFO = "userInfo";
}
