package com.calvario.appmarket.server;

import com.alibaba.fastjson.JSONObject;

/**
 * Stand-in server part: the protocols of the app shell (99 device register), with the registered
 * devices kept in state("devices") by phid.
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
	}
}
