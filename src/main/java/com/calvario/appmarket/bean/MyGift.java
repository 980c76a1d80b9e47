/*
 * Holds one gift record as nineteen String fields, each with a plain getter and setter that store
 * or return the value unchanged. There is no validation and no default, so any field reads null
 * until it is set. Implements Serializable so the whole record can go through Java serialization,
 * which works because every field is a String.
 */
package com.calvario.appmarket.bean;

import java.io.Serializable;

public class MyGift implements Serializable {

	/**
	 * Fixed stream version: changing it makes Java serialization reject previously written MyGift
	 * data with InvalidClassException.
	 */
	private static final long serialVersionUID = 2526224156539568491L;
	/**
	 * Every value is text, including ones such as score, pnum and gsize, and nothing here parses
	 * them, so a caller that needs a number must handle null or non-numeric strings itself.
	 */
	private String enddata,title,gid,gname,pic,giftinfoid,startdata,content,
	               getsdate,getedate,pakg,gurl,codes,pnum,gsize,gscore,giftuse,score,enddays;

	
	
	public String getEnddays() {
		return enddays;
	}

	public void setEnddays(String enddays) {
		this.enddays = enddays;
	}

	public String getGiftuse() {
		return giftuse;
	}

	public void setGiftuse(String giftuse) {
		this.giftuse = giftuse;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getCodes() {
		return codes;
	}

	public void setCodes(String codes) {
		this.codes = codes;
	}

	public String getPnum() {
		return pnum;
	}

	public void setPnum(String pnum) {
		this.pnum = pnum;
	}

	public String getGsize() {
		return gsize;
	}

	public void setGsize(String gsize) {
		this.gsize = gsize;
	}

	public String getGscore() {
		return gscore;
	}

	public void setGscore(String gscore) {
		this.gscore = gscore;
	}

	/**
	 * Static accessor for the serialization constant; it reads no instance field.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getEnddata() {
		return enddata;
	}

	public void setEnddata(String enddata) {
		this.enddata = enddata;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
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

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getGiftinfoid() {
		return giftinfoid;
	}

	public void setGiftinfoid(String giftinfoid) {
		this.giftinfoid = giftinfoid;
	}

	public String getStartdata() {
		return startdata;
	}

	public void setStartdata(String startdata) {
		this.startdata = startdata;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getGetsdate() {
		return getsdate;
	}

	public void setGetsdate(String getsdate) {
		this.getsdate = getsdate;
	}

	public String getGetedate() {
		return getedate;
	}

	public void setGetedate(String getedate) {
		this.getedate = getedate;
	}

	public String getPakg() {
		return pakg;
	}

	public void setPakg(String pakg) {
		this.pakg = pakg;
	}

	public String getGurl() {
		return gurl;
	}

	public void setGurl(String gurl) {
		this.gurl = gurl;
	}

}
