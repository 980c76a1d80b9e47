/*
 * Holds one recommended column: four String fields and a list of GamelistItem, each with a plain
 * getter and setter.
 */
package com.calvario.appmarket.bean;

import java.util.List;

/**
 * 首页推荐栏目 (reply 146 "clist"). type "1" is a single game, others a special with a big picture.
 */
public class ClistItem {

	private String type;
	private String id;
	private String info;
	private String bigpic;
	/**
	 * The setter keeps the list reference it is given and the getter returns that same list, so a
	 * change made through either one is seen by the other; it is null until set.
	 */
	private List<GamelistItem> gamelist;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getBigpic() {
		return bigpic;
	}

	public void setBigpic(String bigpic) {
		this.bigpic = bigpic;
	}

	public List<GamelistItem> getGamelist() {
		return gamelist;
	}

	public void setGamelist(List<GamelistItem> gamelist) {
		this.gamelist = gamelist;
	}
}
