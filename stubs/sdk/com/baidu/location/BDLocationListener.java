/*
 * Stand-in for the Baidu location SDK: the listener that receives a location.
 */
package com.baidu.location;

/**
 * Receives the locations of a LocationClient.
 */
public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
