/*
 * Reads and writes one string value in a private SharedPreferences file chosen by name, opening it
 * again on each call.
 */
package com.tallenex.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreUtils {

	/** Returns "" when the key is not set. */
	public static String getSharePre(Context context, String name, String key) {
		// A stored empty string and an absent key both read as "".
		return context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, "");
	}

	public static void setSharePre(Context context, String name, String key, String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		// commit writes synchronously; its success result is not used.
		editor.commit();
	}
}
