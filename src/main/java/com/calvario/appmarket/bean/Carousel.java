/*
 * Holds one carousel entry as three string fields (ntid, gamesid and pic), each null until its
 * setter runs.
 */
package com.calvario.appmarket.bean;

/**
 * 轮播图实体类
 * 
 */
public class Carousel {
	private String ntid;

	private String gamesid;

	private String pic;

	public String getNtid() {
		return ntid;
	}

	public void setNtid(String ntid) {
		this.ntid = ntid;
	}

	public String getGamesid() {
		return gamesid;
	}

	public void setGamesid(String gamesid) {
		this.gamesid = gamesid;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

}
