package com.yi.lib.utils;

import android.os.Environment;

import java.io.File;

/**
 * Library constants.
 */
public class LibConstants {

	/** 临时下载目录, ends with a separator */
	public static final String TMP_PATH = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + File.separator + "lib" + File.separator + "tmp" + File.separator;
}
