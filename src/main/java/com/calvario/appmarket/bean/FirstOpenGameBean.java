/*
 * Holds one recommended game as seven String fields plus a boolean select flag, all with plain
 * getters and setters. The strings come from the reply, and select carries the user's choice on
 * screen.
 */
package com.calvario.appmarket.bean;

/**
 * 首次打开推荐的游戏 (reply 147 "list").
 */
public class FirstOpenGameBean {

	private String gid;
	private String gname;
	private String gsize;
	private String gurl;
	private String pakg;
	private String pic;
	private String typename;
	/**
	 * Screen state only, not from the server.
	 */
	private transient boolean select;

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

	public String getTypename() {
		return typename;
	}

	public void setTypename(String typename) {
		this.typename = typename;
	}

	/**
	 * Returns whatever setSelect last stored; a new instance starts at false because a boolean
	 * field defaults to false and nothing here changes it.
	 */
	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
