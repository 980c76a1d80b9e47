/*
 * Holds one game of a list reply as eleven String fields with plain getters and setters. Values
 * are stored exactly as given and are not converted, so sizes, scores and other numbers stay text,
 * and each field is null until set.
 */
package com.calvario.appmarket.bean;

/**
 * 首发、新游戏 (replies 150/151 "list").
 */
public class FirstPubishBean {

	private String gid;
	private String gname;
	private String gsize;
	private String gurl;
	private String pakg;
	private String pic;
	/**
	 * Text, not a number: callers that sort or compare by score must parse it and handle a null or
	 * malformed value.
	 */
	private String score;
	private String intro;
	private String sport;
	private String gift;
	private String typename;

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

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getSport() {
		return sport;
	}

	public void setSport(String sport) {
		this.sport = sport;
	}

	public String getGift() {
		return gift;
	}

	public void setGift(String gift) {
		this.gift = gift;
	}

	public String getTypename() {
		return typename;
	}

	public void setTypename(String typename) {
		this.typename = typename;
	}
}
