package com.calvario.appmarket.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * Stand-in server part: the protocols of the app shell (99 device register, 133 start statistics
 * with the hot words, 130/131 installed and upgradable games, 156 the guide picture), with the
 * registered devices kept in state("devices") and the starts counted in state("starts"), by phid
 * or imei.
 */
public class ShellProtocols {

	public static void register(final MarketServer s) {
		// 99 device register (LoginRequest): remembers the device; ispush when it sent a push token
		s.on("99", new Protocol() {
			@Override
			public JSONObject handle(JSONObject req) {
				String phid = req.getString("phid");
				if (phid == null || phid.length() == 0) {
					return MarketServer.fail(-1, "设备标识为空");
				}
				s.state("devices").put(phid, req);
				String token = req.getString("devicetoken");
				JSONObject reply = MarketServer.ok();
				reply.put("ispush", token != null && token.length() > 0);
				return reply;
			}
		});

		// 133 start statistics (LoginStatisticsRequest): counts the device's starts; list = the hot
		// words of the search bar, one per tab and more
		s.on("133", new Protocol() {
			@Override
			public JSONObject handle(JSONObject req) {
				String imei = req.getString("imei");
				if (imei == null || imei.length() == 0) {
					return MarketServer.fail(-1, "设备标识为空");
				}
				JSONObject starts = s.state("starts");
				starts.put(imei, starts.getIntValue(imei) + 1);
				JSONArray list = new JSONArray();
				for (Object word : s.data().getJSONArray("hotwords")) {
					JSONObject hot = new JSONObject(true);
					hot.put("words", word);
					list.add(hot);
				}
				JSONObject reply = MarketServer.ok();
				reply.put("list", list);
				return reply;
			}
		});

		// 130 installed games the market knows / 131 those of them with a newer catalogue version
		// (AlreadyInstallRequest glist of pakg, gversion = installed versionCode); the games keep
		// the catalogue's gversion and vn
		Protocol installed = new Protocol() {
			@Override
			public JSONObject handle(JSONObject req) {
				boolean upgradable = "131".equals(req.getString("no"));
				JSONArray list = new JSONArray();
				JSONArray glist = req.getJSONArray("glist");
				for (int i = 0; glist != null && i < glist.size(); i++) {
					JSONObject app = glist.getJSONObject(i);
					List<JSONObject> found = s.where("games", "pakg", app.getString("pakg"));
					if (found.isEmpty()) {
						continue;
					}
					JSONObject game = found.get(0);
					if (upgradable && game.getIntValue("gversion") <= app.getIntValue("gversion")) {
						continue;
					}
					list.add(MarketServer.pick(game, "id", "gname", "pakg", "gversion", "vn", "gsize", "gurl",
							"pic", "introduction"));
				}
				JSONObject reply = MarketServer.ok();
				reply.put("list", list);
				return reply;
			}
		};
		s.on("130", installed);
		s.on("131", installed);

		// 156 guide (GuideRequest): the guide pictures, newest first; the client shows list[0]
		s.on("156", new Protocol() {
			@Override
			public JSONObject handle(JSONObject req) {
				JSONObject reply = MarketServer.ok();
				reply.put("list", s.data().getJSONArray("guide"));
				return reply;
			}
		});
	}
}
