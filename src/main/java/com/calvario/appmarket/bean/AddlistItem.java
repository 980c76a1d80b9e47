/*
 * Holds one entry of a server reply as nine String fields, each with a getter and setter that
 * store and return the value unchanged, with no checks or conversion.
 */
package com.calvario.appmarket.bean;

/**
 * 首页轮播项 (reply 146 "addlist"). btype: 1 game, 3 web page, 4 download.
 */
public class AddlistItem {

	/**
	 * Kept as text, so the codes in the class comment have to be compared as strings such as "1",
	 * not as numbers; like every field here it is null until set.
	 */
	private String btype;
	private String bid;
	private String burl;
	private String name;
	private String pakg;
	private String gsize;
	private String gscore;
	private String pic;
	private String icon;

	public String getBtype() {
		return btype;
	}

	public void setBtype(String btype) {
		this.btype = btype;
	}

	public String getBid() {
		return bid;
	}

	public void setBid(String bid) {
		this.bid = bid;
	}

	public String getBurl() {
		return burl;
	}

	public void setBurl(String burl) {
		this.burl = burl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPakg() {
		return pakg;
	}

	public void setPakg(String pakg) {
		this.pakg = pakg;
	}

	public String getGsize() {
		return gsize;
	}

	public void setGsize(String gsize) {
		this.gsize = gsize;
	}

	public String getGscore() {
		return gscore;
	}

	public void setGscore(String gscore) {
		this.gscore = gscore;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
}
