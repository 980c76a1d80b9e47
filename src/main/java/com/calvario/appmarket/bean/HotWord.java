/*
 * Holds one hot word as a single String with a plain getter and setter.
 */
package com.calvario.appmarket.bean;

/**
 * 搜索框热词 (reply 133 "list").
 */
public class HotWord {

	private String words;

	public String getWords() {
		return words;
	}

	public void setWords(String words) {
		this.words = words;
	}
}
