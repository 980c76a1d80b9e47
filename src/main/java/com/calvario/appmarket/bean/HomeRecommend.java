/*
 * Describes one entry of the home page recommendations as fourteen string fields with getters and
 * setters. It is Serializable, so instances survive Java serialization. All fields start null
 * because no constructor is declared.
 */
package com.calvario.appmarket.bean;

import java.io.Serializable;

/**
 * 主页的推荐实体类
 */
public class HomeRecommend implements Serializable {

	/**
	 * Fixed serialization version; changing it breaks reading of previously serialized
	 * HomeRecommend objects.
	 */
	private static final long serialVersionUID = 4460981357602185317L;

	/**
	 * 首页推荐游戏类型id
	 */
	private String recommendtypeid;
	/**
	 * Stored apart from parenttype and recommendtypeid; nothing here keeps these values consistent
	 * with each other.
	 */
	private String gtypen;
	/**
	 * 游戏url
	 */
	private String gurl;
	/**
	 * 游戏id
	 */
	private String gid;
	/**
	 * 游戏名
	 */
	private String gname;
	/**
	 * 游戏第二个名称rname--首页推荐游戏名称
	 */
	private String rname;
	/**
	 * Kept as opaque text; nothing here interprets its value.
	 */
	private String blendent;
	/**
	 * 游戏图标
	 */
	private String pic;
	/**
	 * 游戏大小
	 */
	private String gsize;
	/**
	 * 游戏包名
	 */
	private String pakg;
	/**
	 * 游戏简介introduction
	 */
	private String introduction;
	/**
	 * 游戏 parenttype--首页推荐游戏类型
	 */
	private String parenttype;
	/**
	 * 游戏缩略图
	 */
	private String thumbnail;
	/**
	 * Separate from introduction: the two have independent accessors, and setting one leaves the
	 * other unchanged.
	 */
	private String intro;

	public String getGtypen() {
		return gtypen;
	}

	public void setGtypen(String gtypen) {
		this.gtypen = gtypen;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getRecommendtypeid() {
		return recommendtypeid;
	}

	public void setRecommendtypeid(String recommendtypeid) {
		this.recommendtypeid = recommendtypeid;
	}

	public String getGurl() {
		return gurl;
	}

	public void setGurl(String gurl) {
		this.gurl = gurl;
	}

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public String getGname() {
		return gname;
	}

	public void setGname(String gname) {
		this.gname = gname;
	}

	public String getRname() {
		return rname;
	}

	public void setRname(String rname) {
		this.rname = rname;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getGsize() {
		return gsize;
	}

	public void setGsize(String gsize) {
		this.gsize = gsize;
	}

	public String getPakg() {
		return pakg;
	}

	public void setPakg(String pakg) {
		this.pakg = pakg;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getBlendent() {
		return blendent;
	}

	public void setBlendent(String blendent) {
		this.blendent = blendent;
	}

	public String getParenttype() {
		return parenttype;
	}

	public void setParenttype(String parenttype) {
		this.parenttype = parenttype;
	}

	/**
	 * Separate from pic; each image reference has its own accessor and neither falls back to the
	 * other.
	 */
	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

}
