/*
 * Holds one collection entry as four String fields with plain getters and setters, each null until
 * set.
 */
package com.calvario.appmarket.bean;

/**
 * 合辑 (reply 160 "list").
 */
public class VariousBean {

	private String id;
	private String pic;
	private String typename;
	private String introduction;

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

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}
}
