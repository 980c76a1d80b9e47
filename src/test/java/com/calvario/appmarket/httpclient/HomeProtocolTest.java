/*
 * Checks that the home page (protocol 146) fetched through HttpManager.getInstance().getHome is
 * parsed into NewHomeResponse lists that match the server's "home" data, and that a call made
 * after the server stops still yields the same lists. Every fetch goes through getHome, which
 * hands a Receiver observer to HttpManager, polls with Launch.until until the observer has been
 * updated, and then casts the reply. The server's log of "146" requests shows whether a call
 * actually reached the network. The cache test depends on the first fetch having run before
 * stop().
 */
package com.calvario.appmarket.httpclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calvario.appmarket.AppTestRunner;
import com.calvario.appmarket.Launch;
import com.calvario.appmarket.MarketServerRule;
import com.calvario.appmarket.bean.AddlistItem;
import com.calvario.appmarket.bean.ClistItem;
import com.calvario.appmarket.bean.GamelistItem;
import com.calvario.appmarket.httpclient.response.BaseResponse;
import com.calvario.appmarket.httpclient.response.NewHomeResponse;
import com.calvario.appmarket.server.MarketServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Protocol 146 (home page) through HttpManager against the stand-in server, and the cache
 * fallback when the server can't be reached.
 */
@RunWith(AppTestRunner.class)
public class HomeProtocolTest {

	@Rule
	public MarketServerRule market = new MarketServerRule();

	/** Keeps the reply delivered to it. */
	private static class Receiver implements Observer {
		/**
		 * Stays null until update runs; getHome polls this field to know the reply has arrived.
		 */
		BaseResponse response;

		@Override
		public void update(Observable observable, BaseResponse respons) {
			response = respons;
		}
	}

	private NewHomeResponse getHome() {
		final Receiver receiver = new Receiver();
		HttpManager.getInstance().getHome(RuntimeEnvironment.getApplication(), receiver);
		// The result of Launch.until is ignored, so if no reply ever arrives, the instanceof check
		// below fails on null.
		Launch.until(new Launch.Condition() {
			@Override
			public boolean holds() {
				return receiver.response != null;
			}
		});
		assertTrue(receiver.response instanceof NewHomeResponse);
		return (NewHomeResponse) receiver.response;
	}

	@Test
	public void homeListsMatchTheData() throws Exception {
		NewHomeResponse r = getHome();
		MarketServer server = market.server();
		JSONObject home = server.data().getJSONObject("home");
		assertEquals(0, r.errorCode);
		// One fetch must produce exactly one 146 request, so a retried or doubled call fails here.
		assertEquals(1, server.requests("146").size());

		// wheel: an app card carries its game, a topic its id, an event page its address
		JSONArray adds = home.getJSONArray("addlist");
		assertEquals(adds.size(), r.getAddlist().size());
		for (int i = 0; i < adds.size(); i++) {
			JSONObject add = adds.getJSONObject(i);
			AddlistItem item = r.getAddlist().get(i);
			assertEquals(add.getString("btype"), item.getBtype());
			// A btype "1" card is filled from the game record that bid names, so each field is
			// compared with server.game(bid) and not with the card's own data.
			if ("1".equals(add.getString("btype"))) {
				JSONObject game = server.game(add.getString("bid"));
				assertEquals(game.getString("id"), item.getBid());
				assertEquals(game.getString("gname"), item.getName());
				assertEquals(game.getString("pakg"), item.getPakg());
				assertEquals(game.getString("gurl"), item.getBurl());
				assertEquals(game.getString("pic"), item.getIcon());
			} else if ("3".equals(add.getString("btype"))) {
				assertEquals(add.getString("bid"), item.getBid());
			} else {
				assertEquals(add.getString("burl"), item.getBurl());
			}
		}

		// recommend list: a single game, or a topic with games of that topic
		JSONArray blocks = home.getJSONArray("clist");
		assertEquals(blocks.size(), r.getClist().size());
		for (int i = 0; i < blocks.size(); i++) {
			JSONObject block = blocks.getJSONObject(i);
			ClistItem item = r.getClist().get(i);
			assertEquals(block.getString("type"), item.getType());
			// A type "1" block wraps exactly one game, and its info text is that game's name.
			if ("1".equals(block.getString("type"))) {
				assertEquals(1, item.getGamelist().size());
				assertEquals(block.getString("gid"), item.getGamelist().get(0).getId());
				assertEquals(server.game(block.getString("gid")).getString("gname"), item.getInfo());
			} else {
				JSONObject topic = server.find("topics", block.getString("topic"));
				assertEquals(topic.getString("id"), item.getId());
				assertEquals(topic.getString("typename"), item.getInfo());
				assertFalse(item.getGamelist().isEmpty());
				// A game belongs to the topic when its own "topics" array holds the topic id, so
				// this check holds whichever games the server chooses for the block.
				for (GamelistItem g : item.getGamelist()) {
					assertTrue(server.game(g.getId()).getJSONArray("topics").contains(topic.getString("id")));
				}
			}
		}

		// new games, in the order of the data
		List<String> gids = new ArrayList<String>();
		for (int i = 0; i < r.getNewgame().size(); i++) {
			gids.add(r.getNewgame().get(i).getGid());
		}
		// Compares the whole list, so both missing games and a different order fail.
		assertEquals(home.getJSONArray("newgame").toJavaList(String.class), gids);
		// Only the first entry's package is checked; gids.get(0) throws if the list is empty.
		assertEquals(server.game(gids.get(0)).getString("pakg"), r.getNewgame().get(0).getPakg());
	}

	@Test
	public void stoppedServerGivesTheCachedHome() throws Exception {
		NewHomeResponse fresh = getHome();
		market.server().stop();

		NewHomeResponse cached = getHome();
		assertEquals(0, cached.errorCode);
		// The count is still one, so the second reply never reached the server. It was built from
		// what the first fetch left behind, and errorCode 0 shows that this fallback is reported
		// as a success.
		assertEquals(1, market.server().requests("146").size());
		assertNotNull(cached.getAddlist());
		assertEquals(fresh.getAddlist().size(), cached.getAddlist().size());
		assertEquals(fresh.getClist().size(), cached.getClist().size());
		// Assumes that clist has a second block and that this block has at least one game.
		assertEquals(fresh.getClist().get(1).getGamelist().get(0).getGname(),
				cached.getClist().get(1).getGamelist().get(0).getGname());
		assertEquals(fresh.getNewgame().get(0).getGid(), cached.getNewgame().get(0).getGid());
	}
}
