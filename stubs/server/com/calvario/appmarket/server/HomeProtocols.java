package com.calvario.appmarket.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in server part: the protocols of the home tab (146 home page, 158 poke-me button, 147
 * first-open recommendations, 149 events, 150 new games, 151 first-published games, 157 collect),
 * computed from the "home" section of market-data.json and the games, topics, events and touchme
 * entries it names; collections are kept in state("collects") by device.
 */
public class HomeProtocols {

	/** Games shown in the grid of a topic block of the home list. */
	private static final int TOPIC_GAMES = 4;

	public static void register(final MarketServer s) {
		// 146 home page: NewHomeResponse addlist (wheel), clist (recommend list), newgame
		s.on("146", new Protocol() {
			@Override
			public JSONObject handle(JSONObject req) {
				JSONObject home = s.data().getJSONObject("home");
				JSONArray addlist = new JSONArray();
				for (Object o : home.getJSONArray("addlist")) {
					JSONObject item = (JSONObject) o;
					JSONObject add = MarketServer.pick(item, "btype", "bid", "burl", "name", "pic");
					if ("1".equals(item.getString("btype"))) {
						// app card: its download button takes burl as the APK address
						JSONObject game = s.game(item.get("bid"));
						add.putAll(MarketServer.pick(game, "name=gname", "pakg", "gsize", "gscore=score",
								"icon=pic", "burl=gurl"));
					}
					addlist.add(add);
				}
				JSONArray clist = new JSONArray();
				for (Object o : home.getJSONArray("clist")) {
					JSONObject item = (JSONObject) o;
					JSONObject c = new JSONObject(true);
					JSONArray gamelist = new JSONArray();
					c.put("type", item.getString("type"));
					if ("1".equals(item.getString("type"))) {
						// single game
						JSONObject game = s.game(item.get("gid"));
						c.put("id", game.get("id"));
						c.put("info", game.get("gname"));
						gamelist.add(gamelistItem(s, game));
					} else {
						// topic block, opened as a topic list by its id
						JSONObject topic = s.find("topics", item.get("topic"));
						c.put("id", topic.get("id"));
						c.put("info", topic.get("typename"));
						c.put("bigpic", topic.get("bigpic"));
						List<JSONObject> games = s.where("games", "topics", topic.get("id"));
						for (int i = 0; i < games.size() && i < TOPIC_GAMES; i++) {
							gamelist.add(gamelistItem(s, games.get(i)));
						}
					}
					c.put("gamelist", gamelist);
					clist.add(c);
				}
				JSONArray newgame = new JSONArray();
				for (Object id : home.getJSONArray("newgame")) {
					newgame.add(MarketServer.pick(s.game(id), "gid=id", "gname", "gsize", "gurl", "pakg", "pic"));
				}
				JSONObject reply = MarketServer.ok();
				reply.put("addlist", addlist);
				reply.put("clist", clist);
				reply.put("newgame", newgame);
				return reply;
			}
		});
		// 158 poke-me button (HomeTouchMeResponse) of a screen by location; none: no button
		s.on("158", new Protocol() {
			@Override
			public JSONObject handle(JSONObject req) {
				JSONObject reply = MarketServer.ok();
				List<JSONObject> found = s.where("touchme", "location", req.getString("location"));
				if (!found.isEmpty()) {
					reply.putAll(MarketServer.pick(found.get(0), "rid", "ficon", "relevance"));
				}
				return reply;
			}
		});
		// 147 first-open recommendations (FirstOpenRecommendResponse list)
		s.on("147", new Protocol() {
			@Override
			public JSONObject handle(JSONObject req) {
				JSONArray list = new JSONArray();
				for (Object id : s.data().getJSONObject("home").getJSONArray("firstopen")) {
					list.add(MarketServer.pick(s.game(id), "gid=id", "gname", "gsize", "gurl", "pakg", "pic",
							"typename=gtypen"));
				}
				JSONObject reply = MarketServer.ok();
				reply.put("list", list);
				return reply;
			}
		});
		// 149 events, paged (HuodongResponse activitylist)
		s.on("149", new Protocol() {
			@Override
			public JSONObject handle(JSONObject req) {
				List<JSONObject> events = new ArrayList<JSONObject>();
				for (JSONObject event : s.list("events")) {
					JSONObject item = MarketServer.pick(event, "title", "introduction", "pic", "url", "startdata",
							"enddata");
					// id is the event's game: the detail screen collects and downloads by it
					item.putAll(MarketServer.pick(s.game(event.get("gid")), "id", "gname", "gurl", "gsize",
							"gscore=score", "pakg", "downnum=num"));
					events.add(item);
				}
				JSONObject reply = MarketServer.ok();
				reply.put("activitylist", MarketServer.page(events, req.getIntValue("curpage"),
						req.getIntValue("pagesize")));
				return reply;
			}
		});
		// 150 new games, newest first, paged (MoreNewGameResponse list)
		s.on("150", new Protocol() {
			@Override
			public JSONObject handle(JSONObject req) {
				List<JSONObject> games = s.list("games");
				Collections.sort(games, new Comparator<JSONObject>() {
					@Override
					public int compare(JSONObject a, JSONObject b) {
						return b.getString("createtime").compareTo(a.getString("createtime"));
					}
				});
				return publishPage(s, games, req);
			}
		});
		// 151 first-published games, paged (FirstPubishResponse list)
		s.on("151", new Protocol() {
			@Override
			public JSONObject handle(JSONObject req) {
				List<JSONObject> games = new ArrayList<JSONObject>();
				for (Object id : s.data().getJSONObject("home").getJSONArray("firstpublish")) {
					games.add(s.game(id));
				}
				return publishPage(s, games, req);
			}
		});
		// 157 collect a game: remembered per device (CollectedResponse has no payload)
		s.on("157", new Protocol() {
			@Override
			public JSONObject handle(JSONObject req) {
				String imei = req.getString("imei");
				String gid = req.getString("gid");
				if (imei == null || imei.length() == 0 || s.game(gid) == null) {
					return MarketServer.fail(-1, "参数错误");
				}
				JSONArray games = s.state("collects").getJSONArray(imei);
				if (games == null) {
					games = new JSONArray();
					s.state("collects").put(imei, games);
				}
				if (!games.contains(gid)) {
					games.add(gid);
				}
				return MarketServer.ok();
			}
		});
	}

	/**
	 * One page of FirstPubishBeans; gift "Y" when the game has gifts and sport "Y" when an event
	 * runs for it, else empty.
	 */
	private static JSONObject publishPage(MarketServer s, List<JSONObject> games, JSONObject req) {
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (JSONObject game : games) {
			JSONObject item = MarketServer.pick(game, "gid=id", "gname", "gsize", "gurl", "pakg", "pic", "score",
					"intro", "typename=gtypen");
			item.put("gift", s.where("gifts", "gid", game.get("id")).isEmpty() ? "" : "Y");
			item.put("sport", s.where("events", "gid", game.get("id")).isEmpty() ? "" : "Y");
			items.add(item);
		}
		JSONObject reply = MarketServer.ok();
		reply.put("list", MarketServer.page(items, req.getIntValue("curpage"), req.getIntValue("pagesize")));
		return reply;
	}

	/** A GamelistItem; activityflag "Y" when an event runs for the game. */
	private static JSONObject gamelistItem(MarketServer s, JSONObject game) {
		JSONObject item = MarketServer.pick(game, "id", "gname", "gscore=score", "gsize", "gurl", "intro",
				"pakg", "pic");
		item.put("activityflag", s.where("events", "gid", game.get("id")).isEmpty() ? "N" : "Y");
		return item;
	}
}
