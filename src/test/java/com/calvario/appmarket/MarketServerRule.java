package com.calvario.appmarket;

import com.calvario.appmarket.server.MarketServer;

import org.junit.rules.ExternalResource;

/**
 * Starts each test as a new process of the app (Launch.freshProcess) with the stand-in market
 * server: starts the server for the test and points the JVM's HTTP proxy at it
 * (http.proxyHost=127.0.0.1, http.proxyPort=its port), so that the app's API calls, images and
 * APKs reach it; stops it and clears the proxy afterwards. Use: {@code @Rule public
 * MarketServerRule market = new MarketServerRule();} then market.server().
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
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	public MarketServer server() {
		return server;
	}
}
