/*
 * Holds one game of the download lists as seven String fields with plain getters and setters, each
 * null until set.
 */
package com.calvario.appmarket.bean;

/**
 * 大家都在下、都喜欢 (replies 209/210 "list"). downnum is a count.
 */
public class SomebodyDownloadBean {

	private String id;
	private String gname;
	private String pakg;
	private String pic;
	private String gurl;
	private String gsize;
	/**
	 * Kept as text, so showing or comparing counts requires parsing it and handling null or
	 * non-numeric values.
	 */
	private String downnum;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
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

	public String getDownnum() {
		return downnum;
	}

	public void setDownnum(String downnum) {
		this.downnum = downnum;
	}
}
