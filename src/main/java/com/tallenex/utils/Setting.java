/*
 * Holds the app's global state in public static fields: the storage layout under the sdcard
 * folder, fixed constants, and the current user's session and sync values that any class may read
 * or change. Only the user id, name, password hash and session key survive a restart, through save
 * and read with a SharedPreferences. Everything else starts from the values written here whenever
 * the class loads.
 */
package com.tallenex.utils;

import android.content.SharedPreferences;

import java.util.Date;

/**
 * Global settings and session state. The path defaults are complete when the class loads, under
 * the app folder on the sdcard; createFiles may reassign some of them.
 */
public class Setting {
	public static final String DIR_NAME = "tallenex";
	/**
	 * Base of every path below; paths ending in a slash are folders meant to have a file name
	 * appended.
	 */
	private static final String ROOT = "/sdcard/" + DIR_NAME;
	public static final String IMAGE_DIR = "image";
	public static final String DB_DIR = "database";
	public static final String ATTACHMENT_DIR = "attachment";
	public static final String THUMBNAIL_DIR = "thumbnail";
	public static final String RESOURCE_DIR = "resource";
	/**
	 * Not final, so they can be pointed elsewhere at run time; OLD_DB_NAME and the other final
	 * paths are built from ROOT and keep the default location.
	 */
	public static String IMAGE_DIR_PATH = ROOT + "/" + IMAGE_DIR + "/";
	public static String DB_DIR_PATH = ROOT + "/" + DB_DIR + "/";
	public static String ATTACHMENT_DIR_PATH = ROOT + "/" + ATTACHMENT_DIR + "/";
	public static String THUMBNAIL_DIR_PATH = ROOT + "/" + THUMBNAIL_DIR + "/";
	public static final String RESOURCE_DIR_PATH = ROOT + "/" + RESOURCE_DIR;
	/**
	 * The same brush temp folder, without and with the trailing slash.
	 */
	public static final String BRUSHTEMP_IMG_TEMP_PATH = ROOT + "/brushtemp";
	public static final String BRUSHTEMP_IMG_PATH = BRUSHTEMP_IMG_TEMP_PATH + "/";
	public static final String HANDWRITE_IMG_PATH = ROOT + "/handwrite.jpg";
	public static final String SHARE_IMG_PATH = ROOT + "/share.jpg";
	public static final String DB_NAME = "telririo.db";
	/** The database file deleted when it cannot be read; copyDatabase then puts a fresh one. */
	public static final String OLD_DB_NAME = ROOT + "/" + DB_DIR + "/" + DB_NAME;
	public static final String CHAR_SET = "UTF-8";
	public static final boolean USE_SSL = false;
	public static final int DB_PAGE_SIZE = 20;
	public static final String EXTRA_SOURCE = "extra_source";
	public static final int FROM_DB = 1;
	public static final String SHARED_PREF_INSTALLED = "installed";
	public static final long DEFAULT_CREATE_NOTE_ID = -1L;

	/**
	 * These defaults match the ones read() uses, so a user with nothing saved looks the same
	 * before and after read.
	 */
	public static int USER_ID = 0;
	public static String USERNAME = "";
	/** md5 hex of the password */
	public static String PASSWORD = "";
	public static String SKEY = "";
	public static String USERICON = "default";
	public static String USER_NICKNAME = "";
	public static String USER_SHARE = "0";
	public static long DEFAULT_CATEGORY_ID = 1L;
	public static long CURRENT_CATEGORY_ID = 0L;
	public static int CURRENT_CATEGORY_POSITION = 0;
	public static boolean IS_FIRST_LOGIN = false;
	public static boolean isPhotoChanged = false;
	public static boolean ON_SYNC = false;
	public static boolean isMyApp = true;
	public static String gpx_x = "";
	public static String gpx_y = "";
	public static int disW = 0;
	public static int disH = 0;
	public static float disD = 0f;
	/**
	 * null until assigned; save and read do not persist these.
	 */
	public static Date LAST_SNYC_TIME = null;
	public static Date LAST_NOTE_SNYC_TIME = null;
	public static Date LAST_CATE_SNYC_TIME = null;
	public static Date LAST_TAG_SNYC_TIME = null;
	public static Date LAST_ATTA_SNYC_TIME = null;

	/** Writes the session values and marks the app installed. */
	public static void save(SharedPreferences pref) {
		SharedPreferences.Editor editor = pref.edit();
		// Written with the session values so the flag and the values land in one commit.
		editor.putBoolean(SHARED_PREF_INSTALLED, true);
		editor.putInt("userId", USER_ID);
		editor.putString("username", USERNAME);
		editor.putString("password", PASSWORD);
		editor.putString("session_key", SKEY);
		// commit writes synchronously before returning; its success result is not checked.
		editor.commit();
	}

	public static void read(SharedPreferences pref) {
		// Key names must match those written in save.
		USER_ID = pref.getInt("userId", 0);
		USERNAME = pref.getString("username", "");
		PASSWORD = pref.getString("password", "");
		SKEY = pref.getString("session_key", "");
	}
}
