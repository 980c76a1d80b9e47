/*
 * Describes one game gift pack as eleven string fields with getters and setters. It is
 * Serializable, so instances can go through Java serialization.
 */
package com.calvario.appmarket.bean;

import java.io.Serializable;

/**
 * 游戏礼包
 */
public class GameGift implements Serializable {

	/**
	 * Fixed version tag for serialized data; changing it makes previously serialized GameGift
	 * objects fail to deserialize.
	 */
	private static final long serialVersionUID = 5203826799294779796L;

	private String id;

	/**
	 * Start and end dates, like giftnum and giftuse, are plain strings, so any comparison or
	 * arithmetic on them must parse them first.
	 */
	private String enddata;

	private String giftnum;

	private String giftuse;

	private String title;

	private String introduction;

	private String startdata;

	private String url;

	/**
	 * Free-form string; no values for it are defined or checked here.
	 */
	private String flag;
	/**
	 * 图标
	 */
	private String phid;
	/**
	 * 游戏id
	 */
	private String gid;

	public String getGiftuse() {
		return giftuse;
	}

	public void setGiftuse(String giftuse) {
		this.giftuse = giftuse;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getEnddata() {
		return enddata;
	}

	public void setEnddata(String enddata) {
		this.enddata = enddata;
	}

	public String getGiftnum() {
		return giftnum;
	}

	public void setGiftnum(String giftnum) {
		this.giftnum = giftnum;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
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

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	/**
	 * 图标
	 */
	public String getPhid() {
		return phid;
	}

	public void setPhid(String phid) {
		this.phid = phid;
	}

	/**
	 * 游戏id
	 */
	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}
}
