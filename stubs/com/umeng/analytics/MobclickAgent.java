// Stand-in for com.umeng.analytics.MobclickAgent of the Umeng analytics SDK: only the calls the app makes;
// records nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId) {
	}

	public static void onError(Context context) {
	}

	public static void updateOnlineConfig(Context context) {
	}

	public static void reportError(Context context, String error) {
	}
}
