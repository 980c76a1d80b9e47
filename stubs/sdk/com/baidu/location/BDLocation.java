/*
 * Stand-in for the Baidu location SDK: one location result, filled by the stand-in
 * LocationClient from the device's own location.
 */
package com.baidu.location;

/**
 * One location result (stand-in).
 */
public class BDLocation {

	public static final int TypeGpsLocation = 61;
	public static final int TypeNetWorkLocation = 161;

	String time;
	int locType;
	double latitude;
	double longitude;
	float radius;
	float speed;
	int satelliteNumber;
	String addrStr;
	float direction;
	int operators;

	public String getTime() {
		return time;
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}

	public float getSpeed() {
		return speed;
	}

	public int getSatelliteNumber() {
		return satelliteNumber;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public float getDirection() {
		return direction;
	}

	public int getOperators() {
		return operators;
	}
}
