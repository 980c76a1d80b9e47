package com.calvario.appmarket.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in server part: the protocols of the game detail screen (104 detail, 136 detail statistics,
 * 107 the game's gifts, 108 its events, 141 "everybody plays", 111 rating, 122 report types, 112
 * report), computed from the games, screenshots, gifts, events and reporttypes of market-data.json.
 * Ratings are kept in state("ratings") as {gid: {phid: gscore}}, reports in state("reports") as
 * {gid: {phid: rtype}} and detail views in state("detailviews") as {gid: count}: one rating and one
 * report per device and game.
 */
public class GameProtocols {

	public static void register(final MarketServer s) {
		// 104 detail: msg holds the tab flags (index 2 gifts, 3 events), list the game, piclist its
		// screenshots; reportflag and gameslevelflag tell whether this device reported or rated it
		s.on("104", new Protocol() {
			@Override
			public JSONObject handle(JSONObject req) {
				String gid = req.getString("gid");
				String phid = req.getString("phid");
				JSONObject game = s.game(gid);
				JSONArray list = new JSONArray();
				JSONArray piclist = new JSONArray();
				String msg = "0000";
				if (game != null) {
					JSONObject item = MarketServer.pick(game, "id", "gname", "pakg", "gsize", "gversion=vn", "pic",
							"gurl", "gtypen", "num", "createtime", "introduction");
					JSONObject ratings = votes(s, "ratings", gid);
					int person = game.getIntValue("person") + ratings.size();
					double total = game.getDoubleValue("score") * game.getIntValue("person");
					for (Object score : ratings.values()) {
						total += Double.parseDouble(String.valueOf(score));
					}
					item.put("score", person == 0 ? "0" : String.format(Locale.US, "%.1f", total / person));
					item.put("person", String.valueOf(person));
					item.put("reportflag", votes(s, "reports", gid).containsKey(phid) ? "1" : "0");
					item.put("gameslevelflag", ratings.containsKey(phid) ? "1" : "0");
					list.add(item);
					for (JSONObject shot : s.where("screenshots", "gid", gid)) {
						piclist.add(MarketServer.pick(shot, "pic"));
					}
					msg = "00" + (s.where("gifts", "gid", gid).isEmpty() ? "0" : "1")
							+ (s.where("events", "gid", gid).isEmpty() ? "0" : "1");
				}
				JSONObject reply = MarketServer.ok();
				reply.put("msg", msg);
				reply.put("list", list);
				reply.put("piclist", piclist);
				return reply;
			}
		});

		// 136 detail statistics: counts the opens of a game's detail (convertpage tells from where)
		s.on("136", new Protocol() {
			@Override
			public JSONObject handle(JSONObject req) {
				String gid = req.getString("gid");
				if (s.game(gid) == null) {
					return MarketServer.fail(-1, "游戏不存在");
				}
				JSONObject views = s.state("detailviews");
				views.put(gid, views.getIntValue(gid) + 1);
				return MarketServer.ok();
			}
		});

		// 107 the game's gifts: GameGiftResponse giftlist as the device phid sees it, paged
		s.on("107", new Protocol() {
			@Override
			public JSONObject handle(JSONObject req) {
				List<JSONObject> gifts = new ArrayList<JSONObject>();
				for (JSONObject gift : s.where("gifts", "gid", req.getString("gid"))) {
					gifts.add(OnlineProtocols.giftItem(s, gift, req.getString("phid")));
				}
				JSONObject reply = MarketServer.ok();
				reply.put("giftlist", MarketServer.page(gifts, req.getIntValue("curpage"), req.getIntValue("pagesize")));
				return reply;
			}
		});

		// 108 the game's events: GameActivityResponse activitylist, paged
		s.on("108", new Protocol() {
			@Override
			public JSONObject handle(JSONObject req) {
				List<JSONObject> events = new ArrayList<JSONObject>();
				for (JSONObject event : s.where("events", "gid", req.getString("gid"))) {
					events.add(MarketServer.pick(event, "title", "introduction", "startdata", "enddata", "url"));
				}
				JSONObject reply = MarketServer.ok();
				reply.put("activitylist", MarketServer.page(events, req.getIntValue("curpage"), req.getIntValue("pagesize")));
				return reply;
			}
		});

		// 141 everybody plays: the other games of the game's category, most played first; each
		// row carries the game id under both id and gid (curpage and pagesize arrive as text)
		s.on("141", new Protocol() {
			@Override
			public JSONObject handle(JSONObject req) {
				JSONObject game = s.game(req.getString("gid"));
				if (game == null) {
					return MarketServer.fail(-1, "游戏不存在");
				}
				List<JSONObject> others = new ArrayList<JSONObject>();
				for (JSONObject other : s.where("games", "typeid", game.get("typeid"))) {
					if (other != game) {
						others.add(other);
					}
				}
				Collections.sort(others, new Comparator<JSONObject>() {
					@Override
					public int compare(JSONObject a, JSONObject b) {
						return Long.compare(b.getLongValue("num"), a.getLongValue("num"));
					}
				});
				JSONArray rows = new JSONArray();
				for (Object o : MarketServer.page(others, req.getIntValue("curpage"), req.getIntValue("pagesize"))) {
					rows.add(MarketServer.pick((JSONObject) o, "id", "gid=id", "gname", "pic", "num", "pakg", "gurl",
							"gsize", "score", "gtypen"));
				}
				JSONObject reply = MarketServer.ok();
				reply.put("gtypelist", rows);
				return reply;
			}
		});

		// 111 rating: flag "0" when this device's score is taken, "1" when it had rated the game
		s.on("111", new Protocol() {
			@Override
			public JSONObject handle(JSONObject req) {
				int gscore = req.getIntValue("gscore");
				String phid = req.getString("phid");
				if (s.game(req.getString("gid")) == null || phid == null || gscore < 1 || gscore > 5) {
					return MarketServer.fail(-1, "参数错误");
				}
				JSONObject ratings = votes(s, "ratings", req.getString("gid"));
				JSONObject reply = MarketServer.ok();
				if (ratings.containsKey(phid)) {
					reply.put("flag", "1");
				} else {
					ratings.put(phid, gscore);
					reply.put("flag", "0");
				}
				return reply;
			}
		});

		// 122 report types: ReportTypeResponse list
		s.on("122", new Protocol() {
			@Override
			public JSONObject handle(JSONObject req) {
				JSONArray list = new JSONArray();
				for (JSONObject type : s.list("reporttypes")) {
					list.add(MarketServer.pick(type, "id", "content"));
				}
				JSONObject reply = MarketServer.ok();
				reply.put("list", list);
				return reply;
			}
		});

		// 112 report: flag 0 when taken, 1 when this device had reported the game; rtype holds the
		// comma-joined ids of the reasons
		s.on("112", new Protocol() {
			@Override
			public JSONObject handle(JSONObject req) {
				String phid = req.getString("phid");
				String rtype = req.getString("rtype");
				if (s.game(req.getString("gid")) == null || phid == null || rtype == null || rtype.length() == 0) {
					return MarketServer.fail(-1, "参数错误");
				}
				for (String id : rtype.split(",")) {
					if (s.find("reporttypes", id) == null) {
						return MarketServer.fail(-1, "举报原因不存在");
					}
				}
				JSONObject reports = votes(s, "reports", req.getString("gid"));
				JSONObject reply = MarketServer.ok();
				if (reports.containsKey(phid)) {
					reply.put("flag", 1);
				} else {
					reports.put(phid, rtype);
					reply.put("flag", 0);
				}
				return reply;
			}
		});
	}

	/** The devices' votes (ratings or reports) on one game, by phid. */
	private static JSONObject votes(MarketServer s, String name, String gid) {
		JSONObject all = s.state(name);
		JSONObject votes = all.getJSONObject(gid);
		if (votes == null) {
			votes = new JSONObject(true);
			all.put(gid, votes);
		}
		return votes;
	}
}
