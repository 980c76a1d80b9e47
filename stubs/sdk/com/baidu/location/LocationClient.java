/*
 * Stand-in for the Baidu location SDK. There is no Baidu location service here:
 * start() gives one location, on the main thread, to the registered listeners: the
 * device's last known location from any provider of android.location.LocationManager,
 * or, when none has one, a network-type result at 0/0.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Location client (stand-in: one fix from the device per start()).
 */
public class LocationClient {

	private final Context mContext;
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private final Runnable mDeliver = new Runnable() {
		@Override
		public void run() {
			BDLocation location = lastKnownLocation();
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
				listener.onReceiveLocation(location);
			}
		}
	};

	public LocationClient(Context context) {
		mContext = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		mListeners.remove(listener);
	}

	/** The stand-in gives one fix from the device whatever the option asks. */
	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		mHandler.post(mDeliver);
	}

	/** Drops a fix not yet given. */
	public void stop() {
		mHandler.removeCallbacks(mDeliver);
	}

	private BDLocation lastKnownLocation() {
		BDLocation result = new BDLocation();
		result.locType = BDLocation.TypeNetWorkLocation;
		Location last = null;
		LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		if (lm != null) {
			try {
				for (String provider : lm.getAllProviders()) {
					last = lm.getLastKnownLocation(provider);
					if (last != null) {
						break;
					}
				}
			} catch (SecurityException e) {
				// no location permission: no fix from the device
				last = null;
			}
		}
		long when = System.currentTimeMillis();
		if (last != null) {
			if (LocationManager.GPS_PROVIDER.equals(last.getProvider())) {
				result.locType = BDLocation.TypeGpsLocation;
			}
			result.latitude = last.getLatitude();
			result.longitude = last.getLongitude();
			result.radius = last.getAccuracy();
			result.speed = last.getSpeed() * 3.6f; // m/s to km/h, as Baidu gives it
			result.direction = last.getBearing();
			if (last.getExtras() != null) {
				result.satelliteNumber = last.getExtras().getInt("satellites");
			}
			when = last.getTime();
		}
		result.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(when));
		return result;
	}
}
