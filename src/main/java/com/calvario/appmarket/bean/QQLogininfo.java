/*
 * Holds a single openid String with a plain getter and setter.
 */
package com.calvario.appmarket.bean;

/**
 * QQ 登录返回的信息.
 */
public class QQLogininfo {

	private String openid;

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}
}
