/*
 * Holds one top-list game record as twenty-seven String fields with plain getters and setters that
 * store and return values unchanged, null until set. Unlike the gift records it does not implement
 * Serializable, so it cannot go through Java object serialization as it stands.
 */
package com.calvario.appmarket.bean;

public class TopGame {
	private String url;
	/**
	 * Prefixed fields such as activity*, notice*, openservice* and giftinfo* are independent of
	 * title, url and createtime, so setting one title or time leaves the others unchanged and each
	 * must be filled separately.
	 */
	private String updatesid,createtime,title,activityurl,noticeurl,openserviceurl,
	               num,gsize,gurl,typeid,gname,gid,opendata,giftinfostartdata,
	               giftinfoenddata,giftinfocreatetime,activitystdata,activityenddata,
	               pic,noticetime,gifttitle,activitytitle,noticetitle,giftid,openservicename,score;                
	
	/**
	 * Returns null until setUrl is called; nothing here falls back to gurl or any other url field.
	 */
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUpdatesid() {
		return updatesid;
	}

	public void setUpdatesid(String updatesid) {
		this.updatesid = updatesid;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	/**
	 * Only the unprefixed title; gifttitle, activitytitle and noticetitle have their own
	 * accessors.
	 */
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getGiftid() {
		return giftid;
	}

	public void setGiftid(String giftid) {
		this.giftid = giftid;
	}

	public String getActivityurl() {
		return activityurl;
	}

	public void setActivityurl(String activityurl) {
		this.activityurl = activityurl;
	}

	public String getNoticeurl() {
		return noticeurl;
	}

	public void setNoticeurl(String noticeurl) {
		this.noticeurl = noticeurl;
	}

	public String getOpenserviceurl() {
		return openserviceurl;
	}

	public void setOpenserviceurl(String openserviceurl) {
		this.openserviceurl = openserviceurl;
	}

	/**
	 * Score is kept as text, as in the gift records; callers that compare by it must parse it and
	 * cope with null.
	 */
	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	/**
	 * num is stored as given, with no numeric conversion or check.
	 */
	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getGsize() {
		return gsize;
	}

	public void setGsize(String gsize) {
		this.gsize = gsize;
	}

	public String getGurl() {
		return gurl;
	}

	public void setGurl(String gurl) {
		this.gurl = gurl;
	}

	public String getNoticetitle() {
		return noticetitle;
	}

	public void setNoticetitle(String noticetitle) {
		this.noticetitle = noticetitle;
	}

	public String getTypeid() {
		return typeid;
	}

	public void setTypeid(String typeid) {
		this.typeid = typeid;
	}

	public String getGname() {
		return gname;
	}

	public void setGname(String gname) {
		this.gname = gname;
	}

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public String getOpendata() {
		return opendata;
	}

	public void setOpendata(String opendata) {
		this.opendata = opendata;
	}

	/**
	 * Start and end values for the giftinfo and activity groups are separate strings; nothing here
	 * compares a start value with its end value.
	 */
	public String getGiftinfostartdata() {
		return giftinfostartdata;
	}

	public void setGiftinfostartdata(String giftinfostartdata) {
		this.giftinfostartdata = giftinfostartdata;
	}

	public String getGiftinfoenddata() {
		return giftinfoenddata;
	}

	public void setGiftinfoenddata(String giftinfoenddata) {
		this.giftinfoenddata = giftinfoenddata;
	}

	public String getGiftinfocreatetime() {
		return giftinfocreatetime;
	}

	public void setGiftinfocreatetime(String giftinfocreatetime) {
		this.giftinfocreatetime = giftinfocreatetime;
	}

	public String getActivitystdata() {
		return activitystdata;
	}

	public void setActivitystdata(String activitystdata) {
		this.activitystdata = activitystdata;
	}

	public String getActivityenddata() {
		return activityenddata;
	}

	public void setActivityenddata(String activityenddata) {
		this.activityenddata = activityenddata;
	}

	public String getActivitytitle() {
		return activitytitle;
	}

	public void setActivitytitle(String activitytitle) {
		this.activitytitle = activitytitle;
	}

	public String getGifttitle() {
		return gifttitle;
	}

	public void setGifttitle(String gifttitle) {
		this.gifttitle = gifttitle;
	}

	public String getOpenservicename() {
		return openservicename;
	}

	public void setOpenservicename(String openservicename) {
		this.openservicename = openservicename;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	/**
	 * noticetime is independent of createtime and giftinfocreatetime; each is set on its own.
	 */
	public String getNoticetime() {
		return noticetime;
	}

	public void setNoticetime(String noticetime) {
		this.noticetime = noticetime;
	}

}
