/*
 * Holds one game activity as five String fields with plain getters and setters, each null until
 * set.
 */
package com.calvario.appmarket.bean;

/**
 * 游戏活动 (reply 108 "activitylist").
 */
public class GameActivity {

	private String title;
	private String introduction;
	/**
	 * Kept as text together with enddata; nothing here parses them or checks that the start comes
	 * before the end.
	 */
	private String startdata;
	private String enddata;
	private String url;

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

	public String getEnddata() {
		return enddata;
	}

	public void setEnddata(String enddata) {
		this.enddata = enddata;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
