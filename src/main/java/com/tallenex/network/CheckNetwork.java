/*
 * Tells whether the device has a connected network and whether that network is WiFi, using
 * ConnectivityManager's active network info.
 */
package com.tallenex.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 检查网络状态
 */
public class CheckNetwork {
	private Context context;

	public CheckNetwork(Context context) {
		// The application context is kept so that holding this object does not keep an activity
		// alive.
		this.context = context.getApplicationContext();
	}

	private NetworkInfo getActiveNetwork() {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns null when no network is active; both checks treat that as offline.
		return manager.getActiveNetworkInfo();
	}

	/** 当前有已连接的网络 */
	public boolean online() {
		NetworkInfo info = getActiveNetwork();
		return info != null && info.isConnected();
	}

	/** 当前连接的网络是 WiFi */
	public boolean isWifiActive() {
		NetworkInfo info = getActiveNetwork();
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI
				&& info.isConnected();
	}
}
