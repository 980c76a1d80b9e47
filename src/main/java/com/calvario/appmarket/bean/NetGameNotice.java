/*
 * Holds a single gid String with a getter and setter, and implements Serializable.
 */
package com.calvario.appmarket.bean;

import java.io.Serializable;

/**
 * 网游公告、开测 (replies 126 "noticelist", 127 "testlist").
 */
public class NetGameNotice implements Serializable {

	private static final long serialVersionUID = -4447548822928089075L;

	private String gid;

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}
}
