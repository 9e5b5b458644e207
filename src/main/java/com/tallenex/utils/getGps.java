/*
 * Returns the last known fix, asking the GPS provider first and the network provider only when GPS
 * has none; it returns null when neither has a fix.
 */
package com.tallenex.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/** 取最近一次的位置(先GPS后网络)，没有Looper的线程也能调用，可能返回null */
public class getGps {
	private LocationManager locationManager;

	public getGps(Context context) {
		locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
	}

	public Location getportLocation() {
		Location location = locationManager
				.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null) {
			location = locationManager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		return location;
	}
}
