package com.calvario.appmarket.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * Stand-in server part: the protocols of the home tab (146 home page), computed from the "home"
 * section of market-data.json and the games, topics and events it names.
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
	}

	/** A GamelistItem; activityflag "Y" when an event runs for the game. */
	private static JSONObject gamelistItem(MarketServer s, JSONObject game) {
		JSONObject item = MarketServer.pick(game, "id", "gname", "gscore=score", "gsize", "gurl", "intro",
				"pakg", "pic");
		item.put("activityflag", s.where("events", "gid", game.get("id")).isEmpty() ? "N" : "Y");
		return item;
	}
}
