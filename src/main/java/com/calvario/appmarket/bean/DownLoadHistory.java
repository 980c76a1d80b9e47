/*
 * Holds one download-history entry as six public strings, set either through the six-argument
 * constructor or through setters after the empty one.
 */
package com.calvario.appmarket.bean;

public class DownLoadHistory {

	public DownLoadHistory(String pkg, String name, String url,
			String filesize, String gid, String pic) {
		super();
		this.pkg = pkg;
		this.name = name;
		this.url = url;
		this.filesize = filesize;
		this.gid = gid;
		this.pic = pic;
	}

	public DownLoadHistory() {
		super();
	}

	/**
	 * The fields are public and the class has no getters, so callers read them directly. They have
	 * no initializers, so nothing overwrites what the constructor assigns.
	 */
	public String pkg;
	public String name;
	public String url;
	public String filesize;
	public String gid;
	public String pic;

	public void setPkg(String pkg) {
		this.pkg = pkg;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setFilesize(String filesize) {
		this.filesize = filesize;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	@Override
	public String toString() {
		return "DownLoadHistory [pkg=" + pkg + ", name=" + name + ", url="
				+ url + ", filesize=" + filesize + ", gid=" + gid + ", pic="
				+ pic + "]";
	}

}
