/*
 * Holds one category entry as three String fields with plain getters and setters, each null until
 * set.
 */
package com.calvario.appmarket.bean;

/**
 * 游戏分类 (reply 101 "list").
 */
public class ClassifyBean {

	private String id;
	private String pic;
	private String typename;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getTypename() {
		return typename;
	}

	public void setTypename(String typename) {
		this.typename = typename;
	}
}
