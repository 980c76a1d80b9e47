/*
 * Gift record that extends GameGift and declares fourteen private String fields of its own, each
 * with a getter and setter that store or return the value as given, null until set. Because these
 * fields are private to this class, they are separate variables from anything GameGift keeps, and
 * only this class's accessors reach them.
 */
package com.calvario.appmarket.bean;

import java.io.Serializable;

public class NetGameGift extends GameGift implements Serializable{

	/**
	 * Own stream version for this subclass; changing it breaks reading NetGameGift objects
	 * serialized earlier.
	 */
	private static final long serialVersionUID = 5203826799294779796L;
	private String getedate;
	private String getsdate;
	private String score;
	private String person;
	private String gurl;
	private String gscore;
	private String gname;
	private String downnum;
	private String pic;
	private String codes;
	private String gsize;
	private String pnum;
	private String pakg;
	private String giftuse;
	
	
	/**
	 * GameGift declares this method, so a caller holding a GameGift reference reads this class's
	 * private giftuse field.
	 */
	@Override
	public String getGiftuse() {
		return giftuse;
	}

	@Override
	public void setGiftuse(String giftuse) {
		this.giftuse = giftuse;
	}

	public String getGetedate() {
		return getedate;
	}

	public void setGetedate(String getedate) {
		this.getedate = getedate;
	}

	public String getGetsdate() {
		return getsdate;
	}

	public void setGetsdate(String getsdate) {
		this.getsdate = getsdate;
	}

	/**
	 * Score stays text here too, with no parsing or range check.
	 */
	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getPerson() {
		return person;
	}

	public void setPerson(String person) {
		this.person = person;
	}

	public String getGurl() {
		return gurl;
	}

	public void setGurl(String gurl) {
		this.gurl = gurl;
	}

	public String getGscore() {
		return gscore;
	}

	public void setGscore(String gscore) {
		this.gscore = gscore;
	}

	public String getGname() {
		return gname;
	}

	public void setGname(String gname) {
		this.gname = gname;
	}

	public String getDownnum() {
		return downnum;
	}

	public void setDownnum(String downnum) {
		this.downnum = downnum;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getCodes() {
		return codes;
	}

	public void setCodes(String codes) {
		this.codes = codes;
	}

	public String getGsize() {
		return gsize;
	}

	public void setGsize(String gsize) {
		this.gsize = gsize;
	}

	public String getPnum() {
		return pnum;
	}

	public void setPnum(String pnum) {
		this.pnum = pnum;
	}

	public String getPakg() {
		return pakg;
	}

	public void setPakg(String pakg) {
		this.pakg = pakg;
	}

}
