/*
 * Data holder for a user-info reply: four integers, an upgrade string, and a UserInfo object read
 * from the JSON key "phoneuser". It adds no caching or other logic of its own, only the getters
 * and setters fastjson uses to fill and expose the fields.
 */
package com.calvario.appmarket.httpclient.response;

import com.alibaba.fastjson.annotation.JSONField;
import com.calvario.appmarket.bean.UserInfo;

public class GetUserInfoResponse extends BaseResponse{

	private static final long serialVersionUID = -6008545809588144425L;
	
	private int exp1;
	private int exp2;
	private int expshow;
	private int expup;
	private String upgrade;
	/**
	 * fastjson fills userInfo from the "phoneuser" key instead of the field name.
	 */
	@JSONField(name = "phoneuser")
	private UserInfo userInfo;
	
	public int getExp1() {
		return exp1;
	}
	public void setExp1(int exp1) {
		this.exp1 = exp1;
	}
	public int getExp2() {
		return exp2;
	}
	public void setExp2(int exp2) {
		this.exp2 = exp2;
	}
	public String getUpgrade() {
		return upgrade;
	}
	public void setUpgrade(String upgrade) {
		this.upgrade = upgrade;
	}
	public UserInfo getUserInfo() {
		return userInfo;
	}
	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}
	public int getExpshow() {
		return expshow;
	}
	public void setExpshow(int expshow) {
		this.expshow = expshow;
	}
	public int getExpup() {
		return expup;
	}
	public void setExpup(int expup) {
		this.expup = expup;
	}
}
