/*
 * Describes one game as fifteen string fields with getters and setters. It is Serializable, so an
 * instance can be written and read back with Java serialization.
 */
package com.calvario.appmarket.bean;

import java.io.Serializable;

/**
 * 游戏
 */
public class Game implements Serializable {

	/**
	 * Fixed so that serialized Game data stays readable while fields change compatibly; changing
	 * this number makes existing serialized instances fail to load with InvalidClassException.
	 */
	private static final long serialVersionUID = -2070437513428749445L;

	/**
	 * 证明这个游戏是被推荐的游戏
	 */
	private String reportflag;

	/**
	 * 评级游戏
	 */
	private String gameslevelflag;

	private String id;

	/**
	 * Kept as received text; nothing here parses it as a date.
	 */
	private String createtime;

	private String gurl;

	private String num;

	private String gversion;

	private String gname;

	private String score;

	private String pic;

	private String gsize;

	private String person;

	private String pakg;

	private String introduction;
	/**
	 * 游戏类型
	 */
	private String gtypen;

	/**
	 * Labels differ from field names: gsize prints as size and gversion as vn. gname, createtime,
	 * introduction, reportflag and gameslevelflag are not printed. The output spans four lines,
	 * e.g. "id=3 num=... score=..." then " size=... pic=...".
	 */
	@Override
	public String toString() {
		return "id=" + id + " num=" + num + " score=" + score + "\n size="
				+ gsize + " pic=" + pic + "\n gurl=" + gurl + " pakg=" + pakg
				+ " person=" + person + "\n vn=" + gversion + " gtypen="
				+ gtypen + " person=" + person;
	}

	public String getReportflag() {
		return reportflag;
	}

	public void setReportflag(String reportflag) {
		this.reportflag = reportflag;
	}

	public String getGameslevelflag() {
		return gameslevelflag;
	}

	public void setGameslevelflag(String gameslevelflag) {
		this.gameslevelflag = gameslevelflag;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getGurl() {
		return gurl;
	}

	public void setGurl(String gurl) {
		this.gurl = gurl;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getGversion() {
		return gversion;
	}

	public void setGversion(String gversion) {
		this.gversion = gversion;
	}

	public String getGname() {
		return gname;
	}

	public void setGname(String gname) {
		this.gname = gname;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getGsize() {
		return gsize;
	}

	public void setGsize(String gsize) {
		this.gsize = gsize;
	}

	public String getPerson() {
		return person;
	}

	public void setPerson(String person) {
		this.person = person;
	}

	public String getPakg() {
		return pakg;
	}

	public void setPakg(String pakg) {
		this.pakg = pakg;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getGtypen() {
		return gtypen;
	}

	public void setGtypen(String gtypen) {
		this.gtypen = gtypen;
	}
}
