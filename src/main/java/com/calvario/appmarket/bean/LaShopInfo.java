/*
 * Holds one shop gift entry: two int fields and seven String fields with plain getters and
 * setters. It implements Serializable, so an instance can be passed on through Java serialization.
 */
package com.calvario.appmarket.bean;

import java.io.Serializable;

/**
 * 辣椒商城礼包 (replies 224/226 "list"). status 0/1.
 */
public class LaShopInfo implements Serializable {

	/**
	 * Fixed explicitly so that Java serialization keeps accepting stored or passed instances after
	 * compatible changes to the class.
	 */
	private static final long serialVersionUID = -1010864797030071261L;

	private int id;
	private String title;
	private String content;
	private String money;
	private String num;
	private String pic;
	/**
	 * An int that is 0 when never set, which is one of the two listed status values, so an unset
	 * status cannot be told apart from a real 0.
	 */
	private int status;
	private String giftuse;
	private String giftbagcode;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getGiftuse() {
		return giftuse;
	}

	public void setGiftuse(String giftuse) {
		this.giftuse = giftuse;
	}

	public String getGiftbagcode() {
		return giftbagcode;
	}

	public void setGiftbagcode(String giftbagcode) {
		this.giftbagcode = giftbagcode;
	}
}
