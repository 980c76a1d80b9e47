package com.calvario.appmarket.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in server part: the protocols of the search screen (145 hot games and hot words, 115
 * suggestions while typing, 148 search results), computed from the games and hotwords of
 * market-data.json. The key (gname) arrives URL-encoded.
 */
public class SearchProtocols {

	/** Hot games and hot words of one page of 145 */
	private static final int HOT_GAMES = 8;
	private static final int HOT_WORDS = 9;

	public static void register(final MarketServer s) {
		// 145 hot search: page curpage of the most downloaded games, and nine hot words from that page on
		s.on("145", new Protocol() {
			@Override
			public JSONObject handle(JSONObject req) {
				int curpage = Math.max(req.getIntValue("curpage"), 1);
				List<JSONObject> games = s.list("games");
				Collections.sort(games, new Comparator<JSONObject>() {
					@Override
					public int compare(JSONObject a, JSONObject b) {
						return Long.valueOf(b.getLongValue("num")).compareTo(a.getLongValue("num"));
					}
				});
				JSONArray gamelist = new JSONArray();
				for (Object o : MarketServer.page(games, curpage, HOT_GAMES)) {
					gamelist.add(MarketServer.pick((JSONObject) o, "id", "gname", "pakg", "pic", "gurl", "gsize"));
				}
				JSONArray words = s.data().getJSONArray("hotwords");
				JSONArray wordlist = new JSONArray();
				for (int i = 0; i < HOT_WORDS && i < words.size(); i++) {
					JSONObject word = new JSONObject(true);
					word.put("words", words.getString(((curpage - 1) * HOT_WORDS + i) % words.size()));
					wordlist.add(word);
				}
				JSONObject reply = MarketServer.ok();
				reply.put("gamelist", gamelist);
				reply.put("wordlist", wordlist);
				return reply;
			}
		});
		// 115 suggestions: the hot words holding the key (flag "0", searched) and the games whose
		// name holds it (flag "1", opened)
		s.on("115", new Protocol() {
			@Override
			public JSONObject handle(JSONObject req) {
				String key = key(req);
				List<JSONObject> found = new ArrayList<JSONObject>();
				if (key.length() > 0) {
					for (Object w : s.data().getJSONArray("hotwords")) {
						if (String.valueOf(w).toLowerCase().contains(key)) {
							JSONObject item = new JSONObject(true);
							item.put("gname", w);
							item.put("flag", "0");
							found.add(item);
						}
					}
					for (JSONObject game : s.list("games")) {
						if (game.getString("gname").toLowerCase().contains(key)) {
							JSONObject item = MarketServer.pick(game, "id", "gname");
							item.put("flag", "1");
							found.add(item);
						}
					}
				}
				JSONObject reply = MarketServer.ok();
				reply.put("list", MarketServer.page(found, req.getIntValue("curpage"), req.getIntValue("pagesize")));
				return reply;
			}
		});
		// 148 search results: the games whose name, type or package name (its pinyin) holds the key
		s.on("148", new Protocol() {
			@Override
			public JSONObject handle(JSONObject req) {
				String key = key(req);
				List<JSONObject> found = new ArrayList<JSONObject>();
				if (key.length() > 0) {
					for (JSONObject game : s.list("games")) {
						if (game.getString("gname").toLowerCase().contains(key)
								|| game.getString("gtypen").toLowerCase().contains(key)
								|| game.getString("pakg").toLowerCase().contains(key)) {
							JSONObject item = MarketServer.pick(game, "id", "gname", "pic", "score", "gtypen",
									"gsize", "intro", "pakg", "gurl");
							item.put("sport", s.where("events", "gid", game.get("id")).isEmpty() ? "N" : "Y");
							item.put("gift", s.where("gifts", "gid", game.get("id")).isEmpty() ? "N" : "Y");
							found.add(item);
						}
					}
				}
				JSONObject reply = MarketServer.ok();
				reply.put("list", MarketServer.page(found, req.getIntValue("curpage"), req.getIntValue("pagesize")));
				return reply;
			}
		});
	}

	/** The search key: gname URL-decoded, trimmed, in lower case. */
	private static String key(JSONObject req) {
		String gname = req.getString("gname");
		if (gname == null) {
			return "";
		}
		try {
			return URLDecoder.decode(gname, "UTF-8").trim().toLowerCase();
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
