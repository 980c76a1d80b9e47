package com.calvario.appmarket.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in server part: the protocols of the online-games tab and its gifts (113 online-games page,
 * 125 gift list, 139 gift detail, 121 claim a gift code, 140 push statistics), computed from the
 * "netgame" and "gifts" sections of market-data.json. Claimed codes are kept in
 * state("giftclaims") as {giftid: {phid: code}}; each gift hands out the codes of its pool in order,
 * one per device. Push statistics are kept in state("pushstatistics") as {pushid: [counttype, ...]}.
 */
public class OnlineProtocols {

	public static void register(final MarketServer s) {
		// 113 online-games page: NetGameResponse list (wheel), jlist (recommends named by rname)
		s.on("113", new Protocol() {
			@Override
			public JSONObject handle(JSONObject req) {
				JSONObject netgame = s.data().getJSONObject("netgame");
				JSONArray carousels = new JSONArray();
				for (Object o : netgame.getJSONArray("carousels")) {
					carousels.add(MarketServer.pick((JSONObject) o, "ntid", "gamesid", "pic"));
				}
				JSONArray jlist = new JSONArray();
				for (Object o : netgame.getJSONArray("recommends")) {
					JSONObject group = (JSONObject) o;
					for (Object id : group.getJSONArray("games")) {
						JSONObject item = MarketServer.pick(s.game(id), "gid=id", "gname", "score", "gsize",
								"gurl", "intro", "introduction", "pakg", "pic");
						item.put("rname", group.getString("rname"));
						jlist.add(item);
					}
				}
				JSONObject reply = MarketServer.ok();
				reply.put("list", carousels);
				reply.put("jlist", jlist);
				return reply;
			}
		});

		// 125 gift list: NetGameGiftResponse giftlist, paged, as seen by the device phid
		s.on("125", new Protocol() {
			@Override
			public JSONObject handle(JSONObject req) {
				String phid = req.getString("phid");
				List<JSONObject> gifts = new ArrayList<JSONObject>();
				for (JSONObject gift : s.list("gifts")) {
					gifts.add(giftItem(s, gift, phid));
				}
				JSONObject reply = MarketServer.ok();
				reply.put("giftlist", MarketServer.page(gifts, req.getIntValue("curpage"), req.getIntValue("pagesize")));
				return reply;
			}
		});

		// 139 gift detail: GiftDetailReponse giftlist holding the one gift
		s.on("139", new Protocol() {
			@Override
			public JSONObject handle(JSONObject req) {
				JSONObject gift = s.find("gifts", req.getString("giftid"));
				if (gift == null) {
					return MarketServer.fail(-1, "礼包不存在");
				}
				JSONArray giftlist = new JSONArray();
				giftlist.add(giftItem(s, gift, req.getString("phid")));
				JSONObject reply = MarketServer.ok();
				reply.put("giftlist", giftlist);
				return reply;
			}
		});

		// 121 claim a code: flag 0 with the code, 1 already claimed by this device, 2 none left
		s.on("121", new Protocol() {
			@Override
			public JSONObject handle(JSONObject req) {
				JSONObject gift = s.find("gifts", req.getString("giftinfoid"));
				String phid = req.getString("phid");
				if (gift == null || phid == null || phid.length() == 0) {
					return MarketServer.fail(-1, "礼包不存在");
				}
				JSONObject claims = claims(s, gift);
				JSONObject reply = MarketServer.ok();
				if (claims.containsKey(phid)) {
					reply.put("flag", 1);
				} else if (left(gift, claims) <= 0) {
					reply.put("flag", 2);
				} else {
					String code = gift.getJSONArray("codes").getString(claims.size());
					claims.put(phid, code);
					reply.put("flag", 0);
					reply.put("codes", code);
				}
				return reply;
			}
		});

		// 140 push statistics: counttype 1 delivered, 2 opened, 3 download clicked, 4 downloaded
		s.on("140", new Protocol() {
			@Override
			public JSONObject handle(JSONObject req) {
				String pushid = req.getString("pushid");
				JSONObject stats = s.state("pushstatistics");
				JSONArray types = stats.getJSONArray(String.valueOf(pushid));
				if (types == null) {
					types = new JSONArray();
					stats.put(String.valueOf(pushid), types);
				}
				types.add(req.getString("counttype"));
				return MarketServer.ok();
			}
		});
	}

	/**
	 * A gift as the device phid sees it (NetGameGift keys, which include those of GameGift):
	 * giftnum is the number of codes left; phid and codes are set when this device has claimed one.
	 */
	public static JSONObject giftItem(MarketServer s, JSONObject gift, String phid) {
		JSONObject item = MarketServer.pick(gift, "id", "gid", "title", "introduction", "giftuse", "startdata",
				"enddata", "getsdate", "getedate");
		JSONObject claims = claims(s, gift);
		item.put("giftnum", String.valueOf(left(gift, claims)));
		if (phid != null && claims.containsKey(phid)) {
			item.put("phid", phid);
			item.put("codes", claims.getString(phid));
		}
		JSONObject game = s.game(gift.get("gid"));
		if (game != null) {
			item.putAll(MarketServer.pick(game, "gname", "pic", "score", "gscore=score", "gsize", "pakg", "gurl",
					"person", "downnum=num"));
		}
		return item;
	}

	/** The codes of the gift claimed so far, by phid. */
	private static JSONObject claims(MarketServer s, JSONObject gift) {
		JSONObject all = s.state("giftclaims");
		String id = gift.getString("id");
		JSONObject claims = all.getJSONObject(id);
		if (claims == null) {
			claims = new JSONObject(true);
			all.put(id, claims);
		}
		return claims;
	}

	private static int left(JSONObject gift, JSONObject claims) {
		JSONArray codes = gift.getJSONArray("codes");
		return (codes == null ? 0 : codes.size()) - claims.size();
	}
}
