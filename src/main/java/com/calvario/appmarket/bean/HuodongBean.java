/*
 * Holds thirteen string fields describing an entry with a title, its game and two links: url and
 * the download link gurl. It is Serializable for Java serialization.
 */
package com.calvario.appmarket.bean;

import java.io.Serializable;

public class HuodongBean implements Serializable {

	/**
	 * Fixed serialization version; changing it breaks reading of previously serialized instances.
	 */
	private static final long serialVersionUID = 7509066165674331304L;

	private String gname;
	private String id;
	/**
	 * 地址
	 */
	private String url;
	private String pic;
	/**
	 * 内容
	 */
	private String introduction;
	private String title;
	/**
	 * 下载地址
	 */
	private String gurl;
	/**
	 * downnum, like gsize and gscore, is text, so numeric sorting or comparison needs parsing
	 * first.
	 */
	private String downnum;
	private String gsize;
	/**
	 * 评分
	 */
	private String gscore;
	/**
	 * 包名
	 */
	private String pakg;
	/**
	 * Both dates are plain strings with no format enforced here. String order matches date order
	 * only if every value shares one fixed format.
	 */
	private String enddata;
	private String startdata;

	public String getEnddata() {
		return enddata;
	}

	public void setEnddata(String enddata) {
		this.enddata = enddata;
	}

	public String getStartdata() {
		return startdata;
	}

	public void setStartdata(String startdata) {
		this.startdata = startdata;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDownnum() {
		return downnum;
	}

	public void setDownnum(String downnum) {
		this.downnum = downnum;
	}

	public String getGscore() {
		return gscore;
	}

	public void setGscore(String gscore) {
		this.gscore = gscore;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getId() {
		return id;
	}

	/**
	 * The parameter is named gid, but it is stored in id, the value that getId returns.
	 */
	public void setId(String gid) {
		this.id = gid;
	}

	public String getGname() {
		return gname;
	}

	public void setGname(String gname) {
		this.gname = gname;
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

	public String getPakg() {
		return pakg;
	}

	public void setPakg(String pakg) {
		this.pakg = pakg;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
