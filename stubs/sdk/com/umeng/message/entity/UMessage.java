/*
 * Stand-in for the Umeng push SDK: a push message read from its JSON. The layout is
 * the one the stand-in push delivers:
 * {"body":{"title":..,"text":..,"activity":..,"url":..},"extra":{"key":"value",..}}
 */
package com.umeng.message.entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * One push message (stand-in).
 */
public class UMessage {

	public String title;
	public String text;
	public String activity;
	public String url;
	public Map<String, String> extra;

	public UMessage(JSONObject json) throws JSONException {
		JSONObject body = json.getJSONObject("body");
		title = body.optString("title");
		text = body.optString("text");
		activity = body.optString("activity");
		url = body.optString("url");
		extra = new HashMap<String, String>();
		JSONObject ex = json.optJSONObject("extra");
		if (ex != null) {
			Iterator<String> keys = ex.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				extra.put(key, ex.getString(key));
			}
		}
	}
}
