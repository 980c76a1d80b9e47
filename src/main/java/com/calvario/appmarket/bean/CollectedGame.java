/*
 * Holds one collected game as ten string fields plus an isChecked flag. With no constructor
 * declared, every string starts null and the flag false until setters fill them.
 */
package com.calvario.appmarket.bean;

public class CollectedGame {

	/**
	 * 收藏游戏的ID
	 */
	private String id;
	/**
	 * 游戏名
	 */
	private String name;
	/**
	 * 游戏评分
	 */
	private String score;
	/**
	 * 游戏大小
	 */
	private String size;
	/**
	 * 游戏url
	 */
	private String gurl;
	/**
	 * 游戏图片
	 */
	private String pic;
	/**
	 * 游戏包名
	 */
	private String pakg;
	/**
	 * 游戏类型
	 */
	private String gtypen;
	/**
	 * 游戏收藏者
	 */
	private String person;
	/**
	 * 游戏版本
	 */
	private String vn;
	/**
	 * Not part of the game's own data and not printed by toString; it starts false and changes
	 * only through setChecked.
	 */
	private boolean isChecked = false;

	/**
	 * Prints nine of the ten strings, leaving out pic, over four lines. For example, "id=7
	 * name=Foo score=4" is followed by " size=12M person=300", then " gurl=... pakg=...", then "
	 * vn=1.0 gtypen=...".
	 */
	@Override
	public String toString() {
		return "id=" + id + " name=" + name + " score=" + score + "\n size="
				+ size + " person=" + person + "\n gurl=" + gurl + " pakg="
				+ pakg + "\n vn=" + vn + " gtypen=" + gtypen;
	}

	/**
	 * 游戏版本
	 */
	public String getVn() {
		return vn;
	}

	public void setVn(String vn) {
		this.vn = vn;
	}

	public String getGtypen() {
		return gtypen;
	}

	public void setGtypen(String gtypen) {
		this.gtypen = gtypen;
	}

	public String getPerson() {
		return person;
	}

	public void setPerson(String person) {
		this.person = person;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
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

	public boolean isChecked() {
		return this.isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

}
