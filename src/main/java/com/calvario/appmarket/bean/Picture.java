/*
 * Holds one screenshot address as a single String.
 */
package com.calvario.appmarket.bean;

/**
 * 游戏截图 (reply 104 "piclist").
 */
public class Picture {

	private String pic;

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}
}
