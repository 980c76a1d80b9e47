/*
 * Groups a named set of HomeRecommend entries; the list is null until set and is stored as given.
 */
package com.calvario.appmarket.bean;

import java.io.Serializable;
import java.util.List;

public class HomeGameRecommend implements Serializable {

	private static final long serialVersionUID = 5203826799294779798L;

	/**
	 * 名称
	 */
	private String rName;

	/**
	 * Serialization succeeds only if the List implementation itself is serializable; the
	 * HomeRecommend entries are.
	 */
	private List<HomeRecommend> recommends;

	public String getrName() {
		return rName;
	}

	public void setrName(String rName) {
		this.rName = rName;
	}

	public List<HomeRecommend> getRecommends() {
		return recommends;
	}

	public void setRecommends(List<HomeRecommend> recommends) {
		this.recommends = recommends;
	}
}
