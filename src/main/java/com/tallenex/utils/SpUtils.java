/*
 * Stores and reads the day of the month of the last automatic version check, such as 17, under one
 * key in the preferences held by telriRioApplication.iPref.
 */
package com.tallenex.utils;

import android.content.SharedPreferences;

import com.tallenex.android.telriRioApplication;

public class SpUtils {
	private static final String VERSION_DAY = "version_check_day";

	/** 上次自动检测版本的日期(几号)，从未检测时为0 */
	public static int getVDay() {
		return telriRioApplication.iPref.getInt(VERSION_DAY, 0);
	}

	public static void setVDay(int day) {
		SharedPreferences.Editor editor = telriRioApplication.iPref.edit();
		editor.putInt(VERSION_DAY, day);
		editor.commit();
	}
}
