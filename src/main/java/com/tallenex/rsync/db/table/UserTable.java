/*
 * Maps rows of the "user" SQLite table to User objects and back. The string constants name every
 * column. cursor2User reads one cursor row into a new User, and the two makeContentValue methods
 * build ContentValues keyed by the same constants for inserts or updates. Dates are stored as
 * strings: Utils.formatter writes them and Utils.parseDate reads them, so the two must agree on
 * one format. The class keeps no state and every member is static.
 */
package com.tallenex.rsync.db.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.tallenex.rsync.model.User;
import com.tallenex.utils.Utils;

/**
 * Callers own the cursors and users they pass in, and no method here moves past one row or closes
 * a cursor.
 */
public class UserTable {
	public static final String TABLE_NAME = "user";

	/**
	 * Each value is the literal column name, used both for getColumnIndex lookups and as a
	 * ContentValues key, so changing a value changes the schema the code expects on both paths.
	 */
	public static final String USER_ID = "user_id";
	public static final String INTRODUCTION = "introduction";
	public static final String LOGIN = "login";
	public static final String TYPE = "type";
	public static final String SEX = "sex";
	public static final String PASSWORD = "password";
	public static final String USER_EMAIL = "user_email";
	public static final String NICK_NAME = "nick_name";
	public static final String PICTURE = "picture";
	public static final String HZ_EMAIL = "HZ_email";
	public static final String HZ_DOMAIN = "HZ_domain";
	public static final String SIGN_UP_TIME = "sign_up_time";
	public static final String LAST_SIGN_IN_TIME = "last_sign_in_time";
	public static final String VIP_SIGN_UP_TIME = "VIP_sign_up_time";
	public static final String DEACTIVE_TIME = "deactive_time";
	public static final String LAST_SYNC_TIME = "last_sync_time";
	/**
	 * These per-kind sync times appear only in TABLE_COLUMNS. The methods below neither read nor
	 * write them, so an update built here leaves whatever the row already holds in those columns.
	 */
	public static final String LAST_NOTE_SYNC_TIME = "last_note_sync_time";
	public static final String LAST_CATE_SYNC_TIME = "last_cate_sync_time";
	public static final String LAST_TAG_SYNC_TIME = "last_tag_sync_time";
	public static final String LAST_ATTA_SYNC_TIME = "last_atta_sync_time";

	/**
	 * Quota and usage figures are read with getInt and written from the matching User getters.
	 */
	public static final String SAPCE_QUOTA = "space_quota";
	public static final String SAPCE_USED = "space_used";
	public static final String SYNC_QUOTA = "sync_quota";
	public static final String SYNC_USED = "sync_used";
	public static final String USAGE_PERIOD = "usage_period";

	/**
	 * Each login and password pair is stored as text and copied verbatim in both directions.
	 */
	public static final String SINA_LOGIN = "sina_login";
	public static final String SINA_PASSWORD = "sina_password";

	public static final String RENREN_LOGIN = "renren_login";
	public static final String RENREN_PASSWORD = "renren_password";

	public static final String KAIXIN_LOGIN = "kaixin_login";
	public static final String KAIXIN_PASSWORD = "kaixin_password";

	public static final String QQ_LOGIN = "qq_login";
	public static final String QQ_PASSWORD = "qq_password";

	public static final String MSN_LOGIN = "msn_login";
	public static final String MSN_PASSWORD = "msn_password";

	/**
	 * These counts are read with getInt, so stored values must fit in an int.
	 */
	public static final String HAS_VOICE_COUNT = "has_voice_count";
	public static final String HAS_ENCRYPT_COUNT = "has_encrypt_count";
	public static final String HAS_ATTACHMENT_COUNT = "has_attachment_count";
	public static final String HAS_PICTURE_COUNT = "has_picture_count";

	/**
	 * This is read with getLong, unlike the int columns around it, so the id may exceed the int
	 * range.
	 */
	public static final String DEFAULT_CATEGORY_ID = "default_category_id";

	/**
	 * SHOW_GPS is read as a number and turned into a boolean. GPS_X and GPS_Y stay text both ways,
	 * and nothing here parses them as coordinates.
	 */
	public static final String SHOW_GPS = "show_gps";
	public static final String GPS_X = "gps_x";
	public static final String GPS_Y = "gps_y";
	
	public static final String ACCEPT_EMAIL = "accept_email";


	/**
	 * Projection to pass to queries whose cursor goes to cursor2User. Columns are looked up by
	 * name, so their order here does not matter, but every column cursor2User reads must be
	 * present.
	 */
	public static final String[] TABLE_COLUMNS = { USER_ID, INTRODUCTION,
			LOGIN, TYPE, SEX, PASSWORD, USER_EMAIL, NICK_NAME, PICTURE, TYPE,
			HZ_EMAIL, HZ_DOMAIN, SIGN_UP_TIME, LAST_SIGN_IN_TIME,
			VIP_SIGN_UP_TIME, DEACTIVE_TIME, LAST_SYNC_TIME, LAST_NOTE_SYNC_TIME, LAST_CATE_SYNC_TIME, LAST_TAG_SYNC_TIME, LAST_ATTA_SYNC_TIME, SAPCE_QUOTA,
			SAPCE_USED, USAGE_PERIOD, SINA_LOGIN, SINA_PASSWORD, RENREN_LOGIN,
			SYNC_QUOTA, SYNC_USED, RENREN_PASSWORD, KAIXIN_LOGIN,
			KAIXIN_PASSWORD, QQ_LOGIN, QQ_PASSWORD, MSN_LOGIN, MSN_PASSWORD,HAS_VOICE_COUNT,HAS_ENCRYPT_COUNT,HAS_ATTACHMENT_COUNT,HAS_PICTURE_COUNT,DEFAULT_CATEGORY_ID, SHOW_GPS, GPS_X, GPS_Y,ACCEPT_EMAIL };

	private static final String TAG = "UserTable";

	/**
	 * Returns a new User built from the cursor's current row. When the cursor is null or has no
	 * rows it logs a warning and returns null, so callers must check the result.
	 */
	public static User cursor2User(Cursor cursor) {
		User user = null;

		if (cursor == null || cursor.getCount() == 0) {
			Log.w(TAG, "Cann't parse Cursor, bacause cursor is null or empty.");
			return user;
		}

		// A freshly queried cursor sits at -1, before the first row, so it is moved to row 0 here.
		// At any other position the current row is used as is, which lets a caller looping with
		// moveToNext convert each row in turn.
		if (-1 == cursor.getPosition()) {
			cursor.moveToFirst();
		}

		user = new User();

		user.setUserId(cursor.getInt(cursor.getColumnIndex(USER_ID)));
		user.setIntroduction(cursor.getString(cursor
				.getColumnIndex(INTRODUCTION)));
		user.setLogin(cursor.getString(cursor.getColumnIndex(LOGIN)));
		user.setPassword(cursor.getString(cursor.getColumnIndex(PASSWORD)));
		user.setUserEmail(cursor.getString(cursor.getColumnIndex(USER_EMAIL)));
		user.setNickName(cursor.getString(cursor.getColumnIndex(NICK_NAME)));
		user.setPicture(cursor.getString(cursor.getColumnIndex(PICTURE)));
		user.setType(cursor.getInt(cursor.getColumnIndex(TYPE)));
		user.setHzEmail(cursor.getString(cursor.getColumnIndex(HZ_EMAIL)));
		user.setHzDomain(cursor.getString(cursor.getColumnIndex(HZ_DOMAIN)));

		// The five date fields share one try block. If any call in it throws, the stack trace is
		// printed and the dates after that point stay unset. For example, a failure on
		// SIGN_UP_TIME skips LAST_SIGN_IN_TIME through LAST_SYNC_TIME. The non-date columns below
		// are still read either way.
		try {
			user.setSignUpTime(Utils.parseDate(cursor.getString(cursor
					.getColumnIndex(SIGN_UP_TIME))));
			user.setLastSignInTime(Utils.parseDate(cursor.getString(cursor
					.getColumnIndex(LAST_SIGN_IN_TIME))));
			user.setVipSignUpTime(Utils.parseDate(cursor.getString(cursor
					.getColumnIndex(VIP_SIGN_UP_TIME))));
			user.setDeactiveTime(Utils.parseDate(cursor.getString(cursor
					.getColumnIndex(DEACTIVE_TIME))));
			user.setLastSyncTime(Utils.parseDate(cursor.getString(cursor
					.getColumnIndex(LAST_SYNC_TIME))));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The SAPCE_ constants hold the values space_quota and space_used, which are the real
		// column names.
		user.setSpaceQuota(cursor.getInt(cursor.getColumnIndex(SAPCE_QUOTA)));
		user.setSpaceUsed(cursor.getInt(cursor.getColumnIndex(SAPCE_USED)));
		user.setSyncQuota(cursor.getInt(cursor.getColumnIndex(SYNC_QUOTA)));
		user.setSyncUsed(cursor.getInt(cursor.getColumnIndex(SYNC_USED)));
		user.setUsagePeriod(cursor.getInt(cursor.getColumnIndex(USAGE_PERIOD)));

		user.setSinaLogin(cursor.getString(cursor.getColumnIndex(SINA_LOGIN)));
		user.setSinaPassword(cursor.getString(cursor
				.getColumnIndex(SINA_PASSWORD)));
		user.setRenrenLogin(cursor.getString(cursor
				.getColumnIndex(RENREN_LOGIN)));
		user.setRenrenPassword(cursor.getString(cursor
				.getColumnIndex(RENREN_PASSWORD)));
		user.setKaixinLogin(cursor.getString(cursor.getColumnIndex(KAIXIN_LOGIN)));
		user.setKaixinPassword(cursor.getString(cursor
				.getColumnIndex(KAIXIN_PASSWORD)));
		user.setQqLogin(cursor.getString(cursor.getColumnIndex(QQ_LOGIN)));
		user.setQqPassword(cursor.getString(cursor.getColumnIndex(QQ_PASSWORD)));
		user.setMsnLogin(cursor.getString(cursor.getColumnIndex(MSN_LOGIN)));
		user.setMsnPassword(cursor.getString(cursor.getColumnIndex(MSN_PASSWORD)));
		
		user.setHasVoiceCount(cursor.getInt(cursor.getColumnIndex(HAS_VOICE_COUNT)));
		user.setHasEncryptCount(cursor.getInt(cursor.getColumnIndex(HAS_ENCRYPT_COUNT)));
		user.setHasAttachmentCount(cursor.getInt(cursor.getColumnIndex(HAS_ATTACHMENT_COUNT)));
		user.setHasPictureCount(cursor.getInt(cursor.getColumnIndex(HAS_PICTURE_COUNT)));
		
		user.setDefaultCategoryId(cursor.getLong(cursor.getColumnIndex(DEFAULT_CATEGORY_ID)));
		
		// Flags are stored as numbers and any nonzero value means true, so 1 gives true and 0
		// gives false.
		user.setShowGps(cursor.getShort(cursor.getColumnIndex(SHOW_GPS))!=0);
		user.setAcceptEmail(cursor.getShort(cursor.getColumnIndex(ACCEPT_EMAIL))!=0);
		// The GPS values are taken as strings and passed through without conversion.
		user.setGpsX(cursor.getString(cursor.getColumnIndex(GPS_X)));
		user.setGpsY(cursor.getString(cursor.getColumnIndex(GPS_Y)));

		return user;
	}

	/**
	 * Copies every mapped field of user, LAST_SYNC_TIME included, into a new ContentValues. Its
	 * keys and values match those of makeContentValue. user must not be null, because its getters
	 * are called directly.
	 */
	public static ContentValues makeContentValueWithNotLastSyncTime(User user) {
		ContentValues contentValue = new ContentValues();
		contentValue.put(USER_ID, user.getUserId());
		contentValue.put(INTRODUCTION, user.getIntroduction());
		contentValue.put(LOGIN, user.getLogin());
		contentValue.put(PASSWORD, user.getPassword());
		contentValue.put(USER_EMAIL, user.getUserEmail());
		contentValue.put(NICK_NAME, user.getNickName());
		contentValue.put(PICTURE, user.getPicture());
		contentValue.put(TYPE, user.getType());
		contentValue.put(HZ_EMAIL, user.getHzEmail());
		contentValue.put(HZ_DOMAIN, user.getHzDomain());
		// Each date goes through Utils.formatter so that cursor2User can turn it back into a date
		// with Utils.parseDate.
		contentValue.put(SIGN_UP_TIME,
				Utils.formatter(user.getSignUpTime()));
		contentValue.put(LAST_SIGN_IN_TIME,
				Utils.formatter(user.getLastSignInTime()));
		contentValue.put(VIP_SIGN_UP_TIME,
				Utils.formatter(user.getVipSignUpTime()));
		contentValue.put(DEACTIVE_TIME,
				Utils.formatter(user.getDeactiveTime()));
		
		// LAST_SYNC_TIME is written here the same way as in makeContentValue.
		contentValue.put(LAST_SYNC_TIME,
				Utils.formatter(user.getLastSyncTime()));
		
		contentValue.put(SAPCE_QUOTA, user.getSpaceQuota());
		contentValue.put(SAPCE_USED, user.getSpaceUsed());
		contentValue.put(SYNC_QUOTA, user.getSyncQuota());
		contentValue.put(SYNC_USED, user.getSyncUsed());
		contentValue.put(USAGE_PERIOD, user.getUsagePeriod());
		contentValue.put(SINA_LOGIN, user.getSinaLogin());
		contentValue.put(SINA_PASSWORD, user.getSinaPassword());
		contentValue.put(RENREN_LOGIN, user.getRenrenLogin());
		contentValue.put(RENREN_PASSWORD, user.getRenrenPassword());
		contentValue.put(KAIXIN_LOGIN, user.getKaixinLogin());
		contentValue.put(KAIXIN_PASSWORD, user.getKaixinPassword());
		contentValue.put(QQ_LOGIN, user.getQqLogin());
		contentValue.put(QQ_PASSWORD, user.getQqPassword());
		contentValue.put(MSN_LOGIN, user.getMsnLogin());
		contentValue.put(MSN_PASSWORD, user.getMsnPassword());
		
		contentValue.put(HAS_VOICE_COUNT, user.getHasVoiceCount());
		contentValue.put(HAS_ENCRYPT_COUNT, user.getHasEncryptCount());
		contentValue.put(HAS_ATTACHMENT_COUNT, user.getHasAttachmentCount());
		contentValue.put(HAS_PICTURE_COUNT, user.getHasPictureCount());
		
		// The default category id is put as returned by the getter and read back with getLong.
		contentValue.put(DEFAULT_CATEGORY_ID, user.getDefaultCategoryId());
		
		// These two flags are put straight from the getters, and cursor2User reads them back with
		// getShort, treating nonzero as true.
		contentValue.put(ACCEPT_EMAIL, user.getAcceptEmail());
		contentValue.put(SHOW_GPS, user.getShowGps());
		contentValue.put(GPS_X, user.getGpsX());
		contentValue.put(GPS_Y, user.getGpsY());
		return contentValue;
	}

	/**
	 * Builds the values for a full user row from the column constants. USER_ID is among them, so
	 * the result serves an insert, and an update that uses it also writes user_id. user must not
	 * be null.
	 */
	public static ContentValues makeContentValue(User user) {
		ContentValues contentValue = new ContentValues();
		contentValue.put(USER_ID, user.getUserId());
		contentValue.put(INTRODUCTION, user.getIntroduction());
		contentValue.put(LOGIN, user.getLogin());
		contentValue.put(PASSWORD, user.getPassword());
		contentValue.put(USER_EMAIL, user.getUserEmail());
		contentValue.put(NICK_NAME, user.getNickName());
		contentValue.put(PICTURE, user.getPicture());
		contentValue.put(TYPE, user.getType());
		contentValue.put(HZ_EMAIL, user.getHzEmail());
		contentValue.put(HZ_DOMAIN, user.getHzDomain());
		// The date strings must be in the format Utils.parseDate accepts. Otherwise the try block
		// in cursor2User drops the dates from the failing one onward.
		contentValue.put(SIGN_UP_TIME,
				Utils.formatter(user.getSignUpTime()));
		contentValue.put(LAST_SIGN_IN_TIME,
				Utils.formatter(user.getLastSignInTime()));
		contentValue.put(VIP_SIGN_UP_TIME,
				Utils.formatter(user.getVipSignUpTime()));
		contentValue.put(DEACTIVE_TIME,
				Utils.formatter(user.getDeactiveTime()));
		contentValue.put(LAST_SYNC_TIME,
				Utils.formatter(user.getLastSyncTime()));
		
		// The numeric fields are put as returned by the getters, with no range check.
		contentValue.put(SAPCE_QUOTA, user.getSpaceQuota());
		contentValue.put(SAPCE_USED, user.getSpaceUsed());
		contentValue.put(SYNC_QUOTA, user.getSyncQuota());
		contentValue.put(SYNC_USED, user.getSyncUsed());
		contentValue.put(USAGE_PERIOD, user.getUsagePeriod());
		contentValue.put(SINA_LOGIN, user.getSinaLogin());
		contentValue.put(SINA_PASSWORD, user.getSinaPassword());
		contentValue.put(RENREN_LOGIN, user.getRenrenLogin());
		contentValue.put(RENREN_PASSWORD, user.getRenrenPassword());
		contentValue.put(KAIXIN_LOGIN, user.getKaixinLogin());
		contentValue.put(KAIXIN_PASSWORD, user.getKaixinPassword());
		contentValue.put(QQ_LOGIN, user.getQqLogin());
		contentValue.put(QQ_PASSWORD, user.getQqPassword());
		contentValue.put(MSN_LOGIN, user.getMsnLogin());
		contentValue.put(MSN_PASSWORD, user.getMsnPassword());
		
		contentValue.put(HAS_VOICE_COUNT, user.getHasVoiceCount());
		contentValue.put(HAS_ENCRYPT_COUNT, user.getHasEncryptCount());
		contentValue.put(HAS_ATTACHMENT_COUNT, user.getHasAttachmentCount());
		contentValue.put(HAS_PICTURE_COUNT, user.getHasPictureCount());
		
		contentValue.put(DEFAULT_CATEGORY_ID, user.getDefaultCategoryId());
		
		// These flags are stored from the getters here, and cursor2User treats any nonzero stored
		// value as true.
		contentValue.put(ACCEPT_EMAIL, user.getAcceptEmail());
		contentValue.put(SHOW_GPS, user.getShowGps());
		contentValue.put(GPS_X, user.getGpsX());
		contentValue.put(GPS_Y, user.getGpsY());
		// The keys put here are exactly the columns cursor2User reads, so a User written with this
		// method and read back keeps every mapped field, apart from any date that fails to parse.
		return contentValue;
	}
}
