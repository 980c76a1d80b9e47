/*
 * Holds a user's profile: one int grade and eight String fields, each with a plain getter and
 * setter. Values are stored as given, without format checks on the phone number, birthday or
 * money.
 */
package com.calvario.appmarket.bean;

/**
 * 用户资料 (reply 204 "phoneuser").
 */
public class UserInfo {

	private String nickname;
	private String username;
	/**
	 * An int, so a profile whose grade was never set reads as 0 rather than null, unlike the
	 * String fields beside it.
	 */
	private int grade;
	private String money;
	private String phonenumber;
	private String hobby;
	private String qq;
	private String sex;
	private String birthday;

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getGrade() {
		return grade;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getPhonenumber() {
		return phonenumber;
	}

	public void setPhonenumber(String phonenumber) {
		this.phonenumber = phonenumber;
	}

	public String getHobby() {
		return hobby;
	}

	public void setHobby(String hobby) {
		this.hobby = hobby;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
}
