/*
 * Holds one game row of several list replies as fourteen String fields with plain getters and
 * setters. Nothing is parsed or validated, so numbers such as size, score or count arrive and
 * leave as text. Every field stays null until its setter is called.
 */
package com.calvario.appmarket.bean;

/**
 * 排行、分类、搜索列表里的游戏 (replies 102/153, 119, 115, 148 "list", 141 "gtypelist").
 */
public class AllRankBean {

	/**
	 * Both id and gid are kept side by side, and nothing here links them, so a caller must read
	 * whichever one the reply actually filled.
	 */
	private String id;
	private String gid;
	private String gname;
	private String gsize;
	private String gtypen;
	private String gurl;
	private String pic;
	private String pakg;
	/**
	 * Stored as text, like num below, so a caller that needs a number must parse it and deal with
	 * null or non-numeric values itself.
	 */
	private String score;
	private String num;
	private String intro;
	private String sport;
	private String gift;
	private String flag;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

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

	public String getGtypen() {
		return gtypen;
	}

	public void setGtypen(String gtypen) {
		this.gtypen = gtypen;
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

	public String getPakg() {
		return pakg;
	}

	public void setPakg(String pakg) {
		this.pakg = pakg;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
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

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}
}
