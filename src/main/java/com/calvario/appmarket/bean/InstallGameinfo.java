package com.calvario.appmarket.bean;

import java.io.Serializable;

/**
 * 已安装或可升级的游戏. Sent in request 131 (pakg, gversion, vn, gname of each installed game)
 * and read back from its reply "list" with the server's data added.
 */
public class InstallGameinfo implements Serializable {

	private static final long serialVersionUID = -1678823090534107331L;

	/**
	 * Filled in directly from PackageInfo by the screens.
	 */
	public String pakg;
	public String gversion;
	public String vn;
	public String gname;

	private String id;
	private String gsize;
	private String gurl;
	private String pic;
	private String introduction;
	/**
	 * Screen state only, not sent.
	 */
	private transient boolean expand;

	public String getPakg() {
		return pakg;
	}

	public void setPakg(String pakg) {
		this.pakg = pakg;
	}

	public String getGversion() {
		return gversion;
	}

	public void setGversion(String gversion) {
		this.gversion = gversion;
	}

	public String getVn() {
		return vn;
	}

	public void setVn(String vn) {
		this.vn = vn;
	}

	public String getGname() {
		return gname;
	}

	public void setGname(String gname) {
		this.gname = gname;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public boolean isExpand() {
		return expand;
	}

	public void setExpand(boolean expand) {
		this.expand = expand;
	}
}
