/*
 * Holds one start-page picture: two int fields and seven String fields, each with a plain getter
 * and setter.
 */
package com.calvario.appmarket.bean;

/**
 * 启动页图片 (reply 156 "list"). stype: 1 game detail, 2 topic, 3 web page, 4 download.
 */
public class GuideBean {

	/**
	 * An int, not a String as in most other beans, so an unset value reads as 0 rather than null.
	 */
	private int id;
	/**
	 * An int that defaults to 0 when never set, and 0 matches none of the codes 1 to 4 listed
	 * above, so a caller branching on it needs a fallback case.
	 */
	private int stype;
	private String sid;
	private String pic;
	private String gname;
	private String pakg;
	private String icon;
	private String gurl;
	private String gsize;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getStype() {
		return stype;
	}

	public void setStype(int stype) {
		this.stype = stype;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getGname() {
		return gname;
	}

	public void setGname(String gname) {
		this.gname = gname;
	}

	public String getPakg() {
		return pakg;
	}

	public void setPakg(String pakg) {
		this.pakg = pakg;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getGurl() {
		return gurl;
	}

	public void setGurl(String gurl) {
		this.gurl = gurl;
	}

	public String getGsize() {
		return gsize;
	}

	public void setGsize(String gsize) {
		this.gsize = gsize;
	}
}
