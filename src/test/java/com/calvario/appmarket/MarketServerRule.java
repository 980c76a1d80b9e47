package com.calvario.appmarket;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.calvario.appmarket.server.MarketServer;
import com.calvario.appmarket.server.Protocol;

import org.junit.rules.ExternalResource;

import java.util.List;

/**
 * Starts each test as a new process of the app (Launch.freshProcess) with the stand-in market
 * server: starts the server for the test and points the JVM's HTTP proxy at it
 * (http.proxyHost=127.0.0.1, http.proxyPort=its port), so that the app's API calls, images and
 * APKs reach it; afterwards stops it, waits for the app's worker threads to end and clears the
 * proxy. Use: {@code @Rule public MarketServerRule market = new MarketServerRule();} then
 * market.server() and market.requested(no, count).
 */
public class MarketServerRule extends ExternalResource {

	private MarketServer server;

	@Override
	protected void before() throws Throwable {
		Launch.freshProcess();
		server = new MarketServer();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
	}

	@Override
	protected void after() {
		server.stop();
		// The app's worker threads end with its process: wait for them, the proxy still on the
		// stopped server so that what they send now fails at once instead of reaching the next
		// test's server, files or main looper.
		Launch.workersDone();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** From now on the server answers requests of this number with an error, until they are registered again. */
	public void failing(String no) {
		server.on(no, new Protocol() {
			@Override
			public JSONObject handle(JSONObject req) {
				return MarketServer.fail(1, "服务器忙");
			}
		});
	}

	/** A pull of the list whose request of this number fails; returns once the app has its answer. */
	public void failedPull(ListView list, boolean fromHead, String no) {
		int asked = server.requests(no).size();
		failing(no);
		Screens.pull(list, fromHead);
		requested(no, asked + 1);
		Launch.workersDone();
	}

	public MarketServer server() {
		return server;
	}

	/** The requests of this number that reached the server, once there are at least count of them. */
	public List<JSONObject> requested(final String no, final int count) {
		assertTrue(count + " requests " + no, Launch.until(new Launch.Condition() {
			@Override
			public boolean holds() {
				return server.requests(no).size() >= count;
			}
		}));
		return server.requests(no);
	}
}
