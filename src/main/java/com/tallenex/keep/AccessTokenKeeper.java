/*
 * Stores a Weibo access token in a private SharedPreferences file, as the token string plus the
 * absolute expiry time in milliseconds, and rebuilds the token from there.
 */
package com.tallenex.keep;

import android.content.Context;
import android.content.SharedPreferences;

import com.weibo.sdk.android.Oauth2AccessToken;

/** 把新浪微博的token保存在SharedPreferences中 */
public class AccessTokenKeeper {
	private static final String PREFERENCES_NAME = "com_weibo_sdk_android";
	private static final String TOKEN = "token";
	private static final String EXPIRES_TIME = "expiresTime";

	public static void keepAccessToken(Context context, Oauth2AccessToken token) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
		editor.putString(TOKEN, token.getToken());
		editor.putLong(EXPIRES_TIME, token.getExpiresTime());
		// commit writes synchronously, so a read right after sees the saved values.
		editor.commit();
	}

	public static void clear(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
		editor.clear();
		editor.commit();
	}

	// 没有保存时返回一个已过期的空token
	public static Oauth2AccessToken readAccessToken(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		long expiresTime = pref.getLong(EXPIRES_TIME, 0);
		// The constructor takes remaining seconds, so the stored absolute time is converted back:
		// an expiry 7,200,000 ms after now gives "7200".
		return new Oauth2AccessToken(pref.getString(TOKEN, ""),
				String.valueOf((expiresTime - System.currentTimeMillis()) / 1000));
	}
}
