package com.calvario.appmarket.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in server part: the mine tab's own protocols (120 my gifts, 201 feedback). My gifts are the
 * gifts the device claimed through 121 (OnlineProtocols' state("giftclaims")); feedback is kept in
 * state("feedback") as {imei: [{contact, info}, ...]}.
 */
public class MineProtocols {

	private static final long DAY = 24L * 60 * 60 * 1000;

	public static void register(final MarketServer s) {
		// 120 my gifts (MyGiftRequest phid, curpage, pagesize): MyGiftResponse list of the gifts this
		// device claimed, in catalogue order, each with its code
		s.on("120", new Protocol() {
			@Override
			public JSONObject handle(JSONObject req) {
				String phid = req.getString("phid");
				if (phid == null || phid.length() == 0) {
					return MarketServer.fail(-1, "设备标识为空");
				}
				JSONObject claims = s.state("giftclaims");
				List<JSONObject> mine = new ArrayList<JSONObject>();
				for (JSONObject gift : s.list("gifts")) {
					JSONObject byDevice = claims.getJSONObject(gift.getString("id"));
					if (byDevice == null || !byDevice.containsKey(phid)) {
						continue;
					}
					JSONObject item = OnlineProtocols.giftItem(s, gift, phid);
					item.put("giftinfoid", gift.getString("id"));
					item.put("content", gift.getString("introduction"));
					item.put("pnum", item.getString("person"));
					item.put("enddays", String.valueOf(daysLeft(gift.getString("enddata"))));
					mine.add(item);
				}
				JSONObject reply = MarketServer.ok();
				reply.put("list", MarketServer.page(mine, req.getIntValue("curpage"), req.getIntValue("pagesize")));
				return reply;
			}
		});

		// 201 feedback (FeedbackRequest contact, info, imei): kept by device
		s.on("201", new Protocol() {
			@Override
			public JSONObject handle(JSONObject req) {
				String imei = req.getString("imei");
				String info = req.getString("info");
				if (imei == null || imei.length() == 0) {
					return MarketServer.fail(-1, "设备标识为空");
				}
				if (info == null || info.trim().length() == 0) {
					return MarketServer.fail(-1, "反馈内容为空");
				}
				JSONArray kept = s.state("feedback").getJSONArray(imei);
				if (kept == null) {
					kept = new JSONArray();
					s.state("feedback").put(imei, kept);
				}
				kept.add(MarketServer.pick(req, "contact", "info"));
				return MarketServer.ok();
			}
		});
	}

	/** Whole days from now to the end of the day enddata ("yyyy-MM-dd"); 0 once it has passed. */
	private static long daysLeft(String enddata) {
		try {
			long end = new SimpleDateFormat("yyyy-MM-dd").parse(enddata).getTime() + DAY;
			long left = end - System.currentTimeMillis();
			return left <= 0 ? 0 : (left + DAY - 1) / DAY;
		} catch (ParseException e) {
			return 0;
		}
	}
}
