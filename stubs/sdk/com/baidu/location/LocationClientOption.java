/*
 * Stand-in for the Baidu location SDK: the request settings. The stand-in client
 * always gives one fix from the device, so the settings change nothing.
 */
package com.baidu.location;

/**
 * Location request settings (stand-in: accepted and not used).
 */
public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy
	}

	public void setLocationMode(LocationMode mode) {
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
	}
}
