/*
 * Holds one new game of the home reply as six String fields with plain getters and setters. Each
 * value is stored as given, with no parsing, so a size stays text, and every field is null until
 * set.
 */
package com.calvario.appmarket.bean;

/**
 * 首页新游 (reply 146 "newgame").
 */
public class NewGameItem {

	private String gid;
	private String gname;
	private String gsize;
	private String gurl;
	private String pakg;
	private String pic;

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public String getGname() {
		return gname;
	}

	public void setGname(String gname) {
		this.gname = gname;
	}

	public String getGsize() {
		return gsize;
	}

	public void setGsize(String gsize) {
		this.gsize = gsize;
	}

	public String getGurl() {
		return gurl;
	}

	public void setGurl(String gurl) {
		this.gurl = gurl;
	}

	public String getPakg() {
		return pakg;
	}

	public void setPakg(String pakg) {
		this.pakg = pakg;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}
}
