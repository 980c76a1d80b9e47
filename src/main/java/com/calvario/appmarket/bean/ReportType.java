/*
 * Holds one report type as two Strings plus a checked flag that records the user's choice on
 * screen.
 */
package com.calvario.appmarket.bean;

/**
 * 举报类型 (reply 122 "list").
 */
public class ReportType {

	private String id;
	private String content;
	/**
	 * Screen state only, not from the server.
	 */
	private transient boolean checked;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Returns what setChecked last stored; a new instance starts at false since a boolean field
	 * defaults to false.
	 */
	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
