/*
 * Holds one hot game as six String fields with plain getters and setters, each null until set.
 */
package com.calvario.appmarket.bean;

/**
 * 搜索页热门游戏 (reply 145 "gamelist").
 */
public class HotGameBean {

	private String id;
	private String gname;
	private String pakg;
	private String pic;
	private String gurl;
	/**
	 * Kept as text; any display or arithmetic on the size has to parse it first.
	 */
	private String gsize;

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
}
