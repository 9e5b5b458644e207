// Stand-in for com.weibo.sdk.android.Weibo of the Sina Weibo Android SDK; only what the app calls.
package com.weibo.sdk.android;

public class Weibo {
	private static Weibo instance = null;

	/**
	 * The app key and redirect URL are ignored here, whereas the SDK's getInstance keeps them for
	 * its authorization calls.
	 */
	public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
		if (instance == null) {
			instance = new Weibo();
		}
		return instance;
	}
}
