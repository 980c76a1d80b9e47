/*
 * Holds one row of a game list as nine string fields with getters and setters and no constructor,
 * so every field is null until set.
 */
package com.calvario.appmarket.bean;

public class GamelistItem {
	private String activityflag;
	private String gname;
	/**
	 * gscore and gsize are text, not numbers, so sorting or summing them needs explicit parsing;
	 * for example, "10" sorts before "9" as a string.
	 */
	private String gscore;
	private String gsize;
	private String gurl;
	private String id;
	private String intro;
	private String pakg;
	private String pic;

	public String getActivityflag() {
		return activityflag;
	}

	public void setActivityflag(String activityflag) {
		this.activityflag = activityflag;
	}

	public String getGname() {
		return gname;
	}

	public void setGname(String gname) {
		this.gname = gname;
	}

	public String getGscore() {
		return gscore;
	}

	public void setGscore(String gscore) {
		this.gscore = gscore;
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

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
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

}
