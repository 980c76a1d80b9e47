/*
 * Holds one pushed message as nine String fields plus a checked flag for the screen. The getters
 * and setters store and return values unchanged, with no conversion of ids or times.
 */
package com.calvario.appmarket.bean;

/**
 * 推送消息 (table mine_message). isopen "0" new, "1" read.
 */
public class Message {

	private String mesid;
	private String title;
	private String text;
	private String go_activity;
	private String url;
	private String type;
	private String gid;
	/**
	 * Compared as text against "0" or "1"; a null value matches neither state.
	 */
	private String isopen;
	private String createtime;
	/**
	 * Screen state only, not from the server.
	 */
	private transient boolean checked;

	public String getMesid() {
		return mesid;
	}

	public void setMesid(String mesid) {
		this.mesid = mesid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setGo_activity(String go_activity) {
		this.go_activity = go_activity;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public String getIsopen() {
		return isopen;
	}

	public void setIsopen(String isopen) {
		this.isopen = isopen;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	/**
	 * Returns what setChecked last stored; a new instance starts at false because a boolean field
	 * defaults to false.
	 */
	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
