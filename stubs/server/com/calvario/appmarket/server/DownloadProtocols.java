package com.calvario.appmarket.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in server part: the download statistics (134 download events, 135 finished downloads, 144
 * installs and removals), kept in state("gamestats"), state("downloads") and state("installed"),
 * and the two grids of "my downloads" computed from the games and those counts: 209 people also
 * downloaded (most downloads first), 210 people also liked (best score first).
 */
public class DownloadProtocols {

	/** Games in a grid reply. */
	private static final int GRID = 8;

	public static void register(final MarketServer s) {
		// 134 download event of a game: counttype 0 error, 1 finished, 3 installed
		s.on("134", new Protocol() {
			@Override
			public JSONObject handle(JSONObject req) {
				String gid = req.getString("gid");
				if (s.game(gid) == null) {
					return MarketServer.fail(-1, "游戏不存在");
				}
				JSONObject counts = s.state("gamestats").getJSONObject(gid);
				if (counts == null) {
					counts = new JSONObject(true);
					s.state("gamestats").put(gid, counts);
				}
				String type = req.getString("counttype");
				counts.put(type, counts.getIntValue(type) + 1);
				return MarketServer.ok();
			}
		});
		// 135 a finished download, counted for the game
		s.on("135", new Protocol() {
			@Override
			public JSONObject handle(JSONObject req) {
				String gid = req.getString("gid");
				if (s.game(gid) == null) {
					return MarketServer.fail(-1, "游戏不存在");
				}
				s.state("downloads").put(gid, s.state("downloads").getIntValue(gid) + 1);
				return MarketServer.ok();
			}
		});
		// 144 a package installed (flag 1) or removed (flag 0) on a device
		s.on("144", new Protocol() {
			@Override
			public JSONObject handle(JSONObject req) {
				String imei = req.getString("imei");
				String pakg = req.getString("pakg");
				if (imei == null || imei.length() == 0 || pakg == null || pakg.length() == 0) {
					return MarketServer.fail(-1, "参数错误");
				}
				JSONObject device = s.state("installed").getJSONObject(imei);
				if (device == null) {
					device = new JSONObject(true);
					s.state("installed").put(imei, device);
				}
				if (req.getIntValue("flag") == 1) {
					device.put(pakg, MarketServer.pick(req, "gname", "vc", "vn"));
				} else {
					device.remove(pakg);
				}
				return MarketServer.ok();
			}
		});
		// 209 people also downloaded: the games with the most downloads
		s.on("209", new Protocol() {
			@Override
			public JSONObject handle(JSONObject req) {
				List<JSONObject> games = new ArrayList<JSONObject>(s.list("games"));
				Collections.sort(games, new Comparator<JSONObject>() {
					@Override
					public int compare(JSONObject a, JSONObject b) {
						return Long.compare(downnum(s, b), downnum(s, a));
					}
				});
				return grid(s, games);
			}
		});
		// 210 people also liked: the best scored games, more ratings first
		s.on("210", new Protocol() {
			@Override
			public JSONObject handle(JSONObject req) {
				List<JSONObject> games = new ArrayList<JSONObject>(s.list("games"));
				Collections.sort(games, new Comparator<JSONObject>() {
					@Override
					public int compare(JSONObject a, JSONObject b) {
						int c = Double.compare(b.getDoubleValue("score"), a.getDoubleValue("score"));
						return c != 0 ? c : Long.compare(b.getLongValue("person"), a.getLongValue("person"));
					}
				});
				return grid(s, games);
			}
		});
	}

	/** Downloads of a game: those of the catalogue and those counted by 135. */
	private static long downnum(MarketServer s, JSONObject game) {
		return game.getLongValue("num") + s.state("downloads").getIntValue(game.getString("id"));
	}

	/** A reply with the first GRID games as SomebodyDownloadBean items under "list". */
	private static JSONObject grid(MarketServer s, List<JSONObject> games) {
		JSONArray list = new JSONArray();
		for (int i = 0; i < games.size() && i < GRID; i++) {
			JSONObject item = MarketServer.pick(games.get(i), "id", "gname", "pakg", "pic", "gurl", "gsize");
			item.put("downnum", String.valueOf(downnum(s, games.get(i))));
			list.add(item);
		}
		JSONObject reply = MarketServer.ok();
		reply.put("list", list);
		return reply;
	}
}
