/*
 * Holds one ranking row as four String fields with plain getters and setters, each null until set.
 */
package com.calvario.appmarket.bean;

/**
 * 壳币、经验排行 (replies 154/155 "list").
 */
public class RangeInfo {

	private String nickname;
	/**
	 * Text here, while UserInfo keeps grade as an int, so moving a value between the two needs
	 * parsing.
	 */
	private String grade;
	private String money;
	private String exp;

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getExp() {
		return exp;
	}

	public void setExp(String exp) {
		this.exp = exp;
	}
}
