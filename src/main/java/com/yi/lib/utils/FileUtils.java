package com.yi.lib.utils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers: names, sizes, creating, deleting, and reading or writing a whole file as text.
 */
public class FileUtils {

	private static final String CHARSET = "UTF-8";

	/**
	 * The last path segment of a URL, without its query.
	 */
	public static String getFileName(String url) {
		String path = url;
		int query = path.indexOf('?');
		if (query >= 0) {
			path = path.substring(0, query);
		}
		return path.substring(path.lastIndexOf('/') + 1);
	}

	public static boolean isExist(String path) {
		return new File(path).exists();
	}

	/**
	 * Length in bytes, 0 when the file is missing.
	 */
	public static long fileSize(String path) {
		return new File(path).length();
	}

	public static boolean delete(String path) {
		return new File(path).delete();
	}

	/**
	 * Creates the parent folders and an empty file, unless it exists.
	 */
	public static void createFile(String path) throws IOException {
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		file.createNewFile();
	}

	/**
	 * The whole file as text, or null when it is missing or cannot be read.
	 */
	public static String read(String path) {
		File file = new File(path);
		if (!file.isFile()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toString(CHARSET);
		} catch (IOException e) {
			return null;
		} finally {
			closeStream(in);
		}
	}

	/**
	 * Writes the text to the file, replacing it; creates the folders.
	 */
	public static void copyString(String content, String path) throws IOException {
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(content.getBytes(CHARSET));
			out.flush();
		} finally {
			closeStream(out);
		}
	}

	/**
	 * Closes quietly; null is allowed.
	 */
	public static void closeStream(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
			}
		}
	}
}
