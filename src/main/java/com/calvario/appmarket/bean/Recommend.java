/*
 * Holds one recommended game as ten String fields with plain getters and setters. The rname field
 * labels the list the entry belongs to, and the other fields describe the game itself. Nothing is
 * converted or checked, and each field stays null until set.
 */
package com.calvario.appmarket.bean;

/**
 * 网游推荐 (reply 113 "jlist", "tlist"). rname names the list, e.g. "热门网游".
 */
public class Recommend {

	private String rname;
	private String gid;
	private String gname;
	private String gsize;
	private String gurl;
	/**
	 * Both intro and introduction are stored as separate fields; setting one leaves the other
	 * untouched, so a caller must read the one its reply actually filled.
	 */
	private String intro;
	private String introduction;
	private String pakg;
	private String pic;
	/**
	 * Text, not a number: ordering by score needs parsing and a rule for null or malformed values.
	 */
	private String score;

	public String getRname() {
		return rname;
	}

	public void setRname(String rname) {
		this.rname = rname;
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

	public String getGurl() {
		return gurl;
	}

	public void setGurl(String gurl) {
		this.gurl = gurl;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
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
}
