/*
 * Holds the state of one download: source url, target directory, the file path derived from them,
 * bytes fetched so far, total size, app details and a progress callback. Each constructor fills a
 * different subset of fields, and the ones taking a directory build fullPathName from it. Identity
 * is the url alone, so hash sets and maps treat two instances with the same url as one download.
 */
package com.calvario.appmarket.download;

import android.text.TextUtils;

import com.yi.lib.utils.FileUtils;

public class DownloadInfo {
    public String url;
    public String saveFilePath; // the full path , eg: /mnt/sdcard/down/
    public String fullPathName;
    /**
     * Bytes already fetched; starts at 0 unless a constructor is given a count.
     */
    public long downloaded = 0;
    public long fileSize; // file size
    public IDownloadCallback callback;
    public String gid;
    public String name;
    public String pkg;
    public String pic;
    public boolean isfromdb = false;
    public String type ="0";
    public boolean isExpand = false; // default

    public DownloadInfo(String p_url, String p_savePathName,
	    long p_downloaded, long p_totalSize, IDownloadCallback p_callback) {
	url = p_url;
	saveFilePath = p_savePathName;
	downloaded = p_downloaded;
	callback = p_callback;
	fileSize = p_totalSize;
	// The file name FileUtils.getFileName takes from the url is appended with no separator, so the
	// directory must end in one: "/mnt/sdcard/down/" and "a.apk" give "/mnt/sdcard/down/a.apk",
	// while "/mnt/sdcard/down" would give "/mnt/sdcard/downa.apk".
	fullPathName = p_savePathName + FileUtils.getFileName(p_url);
    }

    /**
     * Sets only the url, leaving the paths null; enough for equals and hashCode lookups.
     */
    public DownloadInfo(String url) {
	this.url = url;
    }

    public DownloadInfo(String p_url, String p_savePathName, long p_totalSize,
	    String name, String pkg, String pic, String gid, long downloaded,
	    boolean isfromdb, IDownloadCallback callback) {
	this.name = name;
	this.pic = pic;
	this.pkg = pkg;
	this.url = p_url;
	this.gid = gid;
	saveFilePath = p_savePathName;
	this.callback = callback;
	fileSize = p_totalSize;
	fullPathName = p_savePathName + FileUtils.getFileName(p_url);
	// Carries over a byte count fetched earlier, along with the caller's isfromdb flag.
	this.downloaded = downloaded;
	this.isfromdb = isfromdb;

    }

    public DownloadInfo(String p_url, String p_savePathName, long p_totalSize,
	    String name, String pkg, String pic, String gid,String type, IDownloadCallback callback) {
	this.name = name;
	this.pic = pic;
	this.pkg = pkg;
	this.url = p_url;
	this.gid = gid;
	saveFilePath = p_savePathName;
	this.callback = callback;
	fileSize = p_totalSize;
	// Replaces the default type "0"; downloaded stays 0 with this constructor.
	this.type = type;
	fullPathName = p_savePathName + FileUtils.getFileName(p_url);

    }

    public DownloadInfo(String p_url, String p_savePathName, long p_totalSize,
	    IDownloadCallback callback) {
	url = p_url;
	saveFilePath = p_savePathName;
	this.callback = callback;
	fileSize = p_totalSize;
	fullPathName = p_savePathName + FileUtils.getFileName(p_url);
    }
    
    public void setExpand(boolean p_isExpand) {
        isExpand = p_isExpand;
    }

    @Override
    public int hashCode() {
	// A null or empty url falls back to identity hashing, so such instances match only themselves
	// in hash collections.
	return TextUtils.isEmpty(url) ? super.hashCode() : url.hashCode();
    }

    @Override
    public boolean equals(Object other) {
	// Assumes other is a DownloadInfo and this url is non-null; otherwise the cast or the call
	// throws.
	return url.equals(((DownloadInfo) other).url);
    }
    

}
