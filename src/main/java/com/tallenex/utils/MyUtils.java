/*
 * Small static helpers: current time, info logging under one tag, recursive deletion, date text
 * conversion by pattern including the server's two forms, and a millisecond duration as clock
 * text.
 */
package com.tallenex.utils;

import android.util.Log;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MyUtils {
	private static final String TAG = "MyUtils";

	public static Date getSystemTime() {
		return new Date();
	}

	public static void log(String msg) {
		Log.i(TAG, msg);
	}

	/** Deletes a file or a whole folder tree; a missing path is ignored. */
	public static void deleteFile(File file) {
		// Children go first because File.delete fails on a non-empty folder; listFiles gives null
		// for a plain file or a missing path, which ends the recursion.
		File[] list = file.listFiles();
		if (list != null) {
			for (File f : list) {
				deleteFile(f);
			}
		}
		file.delete();
	}

	/** "" for a null date. */
	public static String dateFormat(String pattern, Date date) {
		// A fresh SimpleDateFormat per call, in the default locale and time zone, since one
		// instance is not safe to share across threads.
		return date == null ? "" : new SimpleDateFormat(pattern).format(date);
	}

	/** null for null or unreadable text. */
	public static Date dateFormat(String pattern, String text) {
		if (text == null) {
			return null;
		}
		try {
			return new SimpleDateFormat(pattern).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	/** Reads server text: XStream's "yyyy-MM-dd HH:mm:ss.S z" with its zone, else the leading "yyyy-MM-dd HH:mm:ss" as local time. */
	public static Date format(String text) {
		Date d = dateFormat("yyyy-MM-dd HH:mm:ss.S z", text);
		// parse reads from the start and ignores trailing text, so the fallback still reads the
		// longer form when its zone part cannot be parsed.
		return d != null ? d : dateFormat("yyyy-MM-dd HH:mm:ss", text);
	}

	/** A duration in ms as "HH:mm:ss". */
	public static String ShowTime(int ms) {
		int seconds = ms / 1000;
		// 3,725,000 ms is 3725 s, shown as 01:02:05; hours do not wrap at 24, and leftover
		// milliseconds are dropped.
		return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}
}
