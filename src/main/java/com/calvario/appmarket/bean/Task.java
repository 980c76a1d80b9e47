/*
 * Holds one task as three String fields with plain getters and setters.
 */
package com.calvario.appmarket.bean;

/**
 * 赚壳币任务 (reply 207 "list"). status "1" done.
 */
public class Task {

	private String taskname;
	private String info;
	/**
	 * Compared as text with "1"; null or any other value counts as not done.
	 */
	private String status;

	public String getTaskname() {
		return taskname;
	}

	public void setTaskname(String taskname) {
		this.taskname = taskname;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
