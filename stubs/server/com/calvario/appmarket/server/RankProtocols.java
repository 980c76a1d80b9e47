package com.calvario.appmarket.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in server part: the protocols of the rank and classify tabs (102 all ranking, 153 online
 * games ranking, 101 categories, 119 games of a category or topic, 160 topics, 132 topic header),
 * computed from the games, categories and topics of market-data.json and paged by curpage/pagesize.
 */
public class RankProtocols {

	public static void register(final MarketServer s) {
		// 102 all ranking: every game, most downloaded first
		s.on("102", new Protocol() {
			@Override
			public JSONObject handle(JSONObject req) {
				return games(byDownloads(s.list("games")), req);
			}
		});
		// 153 boutique ranking: the online games, most downloaded first
		s.on("153", new Protocol() {
			@Override
			public JSONObject handle(JSONObject req) {
				return games(byDownloads(s.where("games", "online", "1")), req);
			}
		});
		// 101 categories (typeid is the parent type; there is one level)
		s.on("101", new Protocol() {
			@Override
			public JSONObject handle(JSONObject req) {
				JSONArray list = new JSONArray();
				for (Object o : MarketServer.page(s.list("categories"), req.getIntValue("curpage"),
						req.getIntValue("pagesize"))) {
					list.add(MarketServer.pick((JSONObject) o, "id", "typename", "pic"));
				}
				JSONObject reply = MarketServer.ok();
				reply.put("list", list);
				return reply;
			}
		});
		// 119 games of a category (gsid = category id) or of a topic (gsid = topic id)
		s.on("119", new Protocol() {
			@Override
			public JSONObject handle(JSONObject req) {
				String gsid = req.getString("gsid");
				List<JSONObject> games;
				if (s.find("categories", gsid) != null) {
					games = s.where("games", "typeid", gsid);
				} else {
					games = s.where("games", "topics", gsid);
				}
				return games(games, req);
			}
		});
		// 160 topics
		s.on("160", new Protocol() {
			@Override
			public JSONObject handle(JSONObject req) {
				JSONArray list = new JSONArray();
				for (Object o : MarketServer.page(s.list("topics"), req.getIntValue("curpage"),
						req.getIntValue("pagesize"))) {
					list.add(MarketServer.pick((JSONObject) o, "id", "typename", "pic", "introduction"));
				}
				JSONObject reply = MarketServer.ok();
				reply.put("list", list);
				return reply;
			}
		});
		// 132 topic header: introduction and big picture of topic "id"
		s.on("132", new Protocol() {
			@Override
			public JSONObject handle(JSONObject req) {
				JSONObject topic = s.find("topics", req.getString("id"));
				if (topic == null) {
					return MarketServer.fail(1, "专题不存在");
				}
				JSONObject reply = MarketServer.ok();
				reply.putAll(MarketServer.pick(topic, "introduction", "bigpic"));
				return reply;
			}
		});
	}

	/** One page of games as AllRankBean rows under "list". */
	private static JSONObject games(List<JSONObject> games, JSONObject req) {
		JSONArray list = new JSONArray();
		for (Object o : MarketServer.page(games, req.getIntValue("curpage"), req.getIntValue("pagesize"))) {
			list.add(MarketServer.pick((JSONObject) o, "id", "gname", "pic", "gtypen", "num", "gsize", "score",
					"pakg", "gurl"));
		}
		JSONObject reply = MarketServer.ok();
		reply.put("list", list);
		return reply;
	}

	private static List<JSONObject> byDownloads(List<JSONObject> games) {
		List<JSONObject> sorted = new ArrayList<JSONObject>(games);
		Collections.sort(sorted, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				long na = a.getLongValue("num");
				long nb = b.getLongValue("num");
				return na < nb ? 1 : (na > nb ? -1 : 0);
			}
		});
		return sorted;
	}
}
