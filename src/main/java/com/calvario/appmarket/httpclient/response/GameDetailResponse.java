package com.calvario.appmarket.httpclient.response;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.calvario.appmarket.bean.Game;
import com.calvario.appmarket.bean.Picture;
import com.calvario.appmarket.httpclient.request.BaseRequest;
import com.calvario.appmarket.httpclient.request.GameDetailRequest;
import com.calvario.appmarket.util.Constants;
import com.yi.lib.utils.FileUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds one game's detail: the JSON "list" array goes into gameList, and piclist is bound by its
 * own property name. The "msg" value is routed through the overridden setResultMsg, so it lands
 * both in the base error message and in message. The cache file name joins the request's "no" and
 * gid, and both cache methods resolve it under Constants.CACHE_PATH.
 */
public class GameDetailResponse extends BaseResponse {

    private static final long serialVersionUID = 1353296870858975712L;

    /**
     * The tab flags of "msg", filled by setResultMsg together with BaseResponse's message.
     */
    private String message;

    @JSONField(name = "list")
    private List<Game> gameList;

    private ArrayList<Picture> piclist;

    public List<Game> getGameList() {
	return gameList;
    }

    public void setGameList(List<Game> gameList) {
	this.gameList = gameList;
    }

    public ArrayList<Picture> getPiclist() {
	return piclist;
    }

    public void setPiclist(ArrayList<Picture> piclist) {
	this.piclist = piclist;
    }

    public String getMessage() {
	return message;
    }

    public void setMessage(String message) {
	this.message = message;
    }

    /**
     * Carries the same JSONField name as the base setter so "msg" reaches this override; calling
     * super first keeps getMsg working.
     */
    @Override
    @JSONField(name = "msg")
    public void setResultMsg(String msg) {
	super.setResultMsg(msg);
	this.message = msg;
    }

    @Override
    public String fetchCacheName(BaseRequest request) {
	String cacheName = "";
	// For no "abc" and gid 12 the name is "community-abc12.ca"; with no empty it is
	// "community-12.ca". The page plays no part, and gid is appended without a check.
	if (request instanceof GameDetailRequest) {
	    cacheName = "community-";
	    cacheName += TextUtils.isEmpty(((GameDetailRequest) request).no) ? ""
		    : ((GameDetailRequest) request).no;
	    cacheName += ((GameDetailRequest) request).gid;
	    cacheName += ".ca";
	}
	return cacheName;
    }

    @Override
    public void saveToCache(String cacheData, BaseRequest request) {
	// Null or empty text is not written; write failures are only printed.
	if (!TextUtils.isEmpty(cacheData)) {
	    try {
		FileUtils.copyString(cacheData, Constants.CACHE_PATH
			+ fetchCacheName(request));
	    } catch (IOException e) {
		e.printStackTrace();
	    }
	}
    }

    @Override
    public String fetchFromCache(BaseRequest request) {
	return FileUtils.read(Constants.CACHE_PATH
		+ fetchCacheName(request));
    }
}
