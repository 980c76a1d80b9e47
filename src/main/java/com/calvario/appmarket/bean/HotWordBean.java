/*
 * Holds one hot word as a single String, the same shape as HotWord.
 */
package com.calvario.appmarket.bean;

/**
 * 搜索页热词 (reply 145 "wordlist").
 */
public class HotWordBean {

	private String words;

	public String getWords() {
		return words;
	}

	public void setWords(String words) {
		this.words = words;
	}
}
