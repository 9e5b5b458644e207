/*
 * Converts between rows of the local user table and User objects. The column-name constants give
 * each User field its column. parseCursor reads one cursor row into a new User, and the three
 * makeContentValue variants go the other way, building ContentValues for an insert or update. The
 * writers differ only in where the password comes from and in whether the four per-kind sync
 * timestamps are written. Dates go through Utils.formatter on write and Utils.parseDate on read,
 * so those two must agree on one text form for a stored date to read back.
 */
package com.tallenex.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.tallenex.data.User;
import com.tallenex.utils.Utils;

public class UserTable {
	/**
	 * Log tag, used only by the warning parseCursor emits when it cannot read a row.
	 */
	private static final String TAG = "UserTable";
	/**
	 * Table name, declared next to the column keys that the reader and writers below use for this
	 * table.
	 */
	public static final String TABLE_NAME = "user";

	public static final String USER_ID = "user_id";

	public static final String INTRODUCTION = "introduction";

	public static final String LOGIN = "login";

	public static final String TYPE = "type";

	public static final String PASSWORD = "password";

	public static final String USER_EMAIL = "user_email";

	public static final String NICK_NAME = "nick_name";

	public static final String PICTURE = "picture";

	public static final String SEX = "sex";

	public static final String HZ_EMAIL = "HZ_email";

	public static final String HZ_DOMAIN = "HZ_domain";

	public static final String SIGN_UP_TIME = "sign_up_time";

	public static final String LAST_SIGN_IN_TIME = "last_sign_in_time";

	public static final String VIP_SIGN_UP_TIME = "VIP_sign_up_time";

	public static final String DEACTIVE_TIME = "deactive_time";

	/**
	 * This general sync time is written by all three writers, unlike the four per-kind sync times
	 * that follow.
	 */
	public static final String LAST_SYNC_TIME = "last_sync_time";

	/**
	 * The four per-kind sync columns from here to LAST_ATTA_SYNC_TIME are left out of
	 * makeContentValueWithNotLastSyncTime, so only the other two writers set them.
	 */
	public static final String LAST_NOTE_SYNC_TIME = "last_note_sync_time";

	public static final String LAST_CATE_SYNC_TIME = "last_cate_sync_time";

	public static final String LAST_TAG_SYNC_TIME = "last_tag_sync_time";

	public static final String LAST_ATTA_SYNC_TIME = "last_atta_sync_time";

	/**
	 * The string value is the real column key, so it is read and written as spelled; changing it
	 * changes which column every method here touches.
	 */
	public static final String SAPCE_QUOTA = "space_quota";

	public static final String SAPCE_USED = "space_used";

	public static final String SYNC_QUOTA = "sync_quota";

	public static final String SYNC_USED = "sync_used";

	public static final String USAGE_PERIOD = "usage_period";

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

	public static final String HAS_VOICE_COUNT = "has_voice_count";
	
	public static final String HAS_ENCRYPT_COUNT = "has_encrypt_count";
	
	/**
	 * Read back with getLong, unlike the other numeric columns, which are read with getInt.
	 */
	public static final String DEFAULT_CATEGORY_ID = "default_category_id";

	/**
	 * Written from a boolean and read back as a short that counts as true when it is non-zero.
	 */
	public static final String SHOW_GPS = "show_gps";

    /**
     * The coordinates are kept as text, not numbers, and read with getString.
     */
    public static final String GPS_X = "gps_x";

    public static final String GPS_Y = "gps_y";
    
    public static final String ACCEPT_EMAIL = "accept_email";
	
	/**
	 * Columns of the user table.
	 */
	public static final String[] TABLE_COLUMNS = { USER_ID, INTRODUCTION,
			LOGIN, TYPE, SEX, PASSWORD, USER_EMAIL, NICK_NAME, PICTURE, TYPE,
			HZ_EMAIL, HZ_DOMAIN, SIGN_UP_TIME, LAST_SIGN_IN_TIME,
			VIP_SIGN_UP_TIME, DEACTIVE_TIME, LAST_SYNC_TIME,
			LAST_NOTE_SYNC_TIME, LAST_CATE_SYNC_TIME, LAST_TAG_SYNC_TIME,
			LAST_ATTA_SYNC_TIME, SAPCE_QUOTA, SAPCE_USED, USAGE_PERIOD,
			SINA_LOGIN, SINA_PASSWORD, RENREN_LOGIN, SYNC_QUOTA, SYNC_USED,
			RENREN_PASSWORD, KAIXIN_LOGIN, KAIXIN_PASSWORD, QQ_LOGIN,
			QQ_PASSWORD, MSN_LOGIN, MSN_PASSWORD, HAS_VOICE_COUNT,
            HAS_ENCRYPT_COUNT, DEFAULT_CATEGORY_ID, SHOW_GPS, GPS_X, GPS_Y,ACCEPT_EMAIL };

	/**
	 * Reads the cursor's current row into a new User, or returns null if the cursor is null or has
	 * no rows, so callers must check for null. Only an unpositioned cursor is moved; a cursor
	 * already on a row is read where it stands, which lets a caller walk rows and parse each one.
	 */
	public static User parseCursor(Cursor cursor) {
		User user = null;
		if (cursor != null && cursor.getCount() != 0) {
			// Position -1 means the cursor is still before the first row. Reading there would
			// fail, so it is moved to row 0 first.
			if (-1 == cursor.getPosition()) {
				cursor.moveToFirst();
			}
			user = new User();
			user.user_id = cursor.getInt(cursor.getColumnIndex(USER_ID));
			user.intoduction = cursor.getString(cursor
					.getColumnIndex(INTRODUCTION));
			user.login = cursor.getString(cursor.getColumnIndex(LOGIN));
			user.password = cursor.getString(cursor.getColumnIndex(PASSWORD));
			user.user_email = cursor
					.getString(cursor.getColumnIndex(USER_EMAIL));
			user.nick_name = cursor.getString(cursor.getColumnIndex(NICK_NAME));
			user.picture = cursor.getString(cursor.getColumnIndex(PICTURE));
			// TYPE is read once here, even though the column list names it twice.
			user.type = cursor.getInt(cursor.getColumnIndex(TYPE));
			user.sex = cursor.getInt(cursor.getColumnIndex(SEX));
			user.HZ_email = cursor.getString(cursor.getColumnIndex(HZ_EMAIL));
			user.HZ_domain = cursor.getString(cursor.getColumnIndex(HZ_DOMAIN));
			// date
			try {
				// All nine date parses share one try block. If one throws, that field and every
				// later date in the block keep the User's defaults, while the non-date fields
				// below are still read.
				user.sign_up_time = Utils.parseDate(cursor.getString(cursor
						.getColumnIndex(SIGN_UP_TIME)));
				user.last_sign_in_time = Utils.parseDate(cursor
						.getString(cursor.getColumnIndex(LAST_SIGN_IN_TIME)));
				user.VIP_sign_up_time = Utils.parseDate(cursor
						.getString(cursor.getColumnIndex(VIP_SIGN_UP_TIME)));
				user.deactive_time = Utils.parseDate(cursor.getString(cursor
						.getColumnIndex(DEACTIVE_TIME)));
				user.last_sync_time = Utils.parseDate(cursor.getString(cursor
						.getColumnIndex(LAST_SYNC_TIME)));
				user.last_note_sync_time = Utils.parseDate(cursor
						.getString(cursor.getColumnIndex(LAST_NOTE_SYNC_TIME)));
				user.last_cate_sync_time = Utils.parseDate(cursor
						.getString(cursor.getColumnIndex(LAST_CATE_SYNC_TIME)));
				user.last_tag_sync_time = Utils.parseDate(cursor
						.getString(cursor.getColumnIndex(LAST_TAG_SYNC_TIME)));
				user.last_atta_sync_time = Utils.parseDate(cursor
						.getString(cursor.getColumnIndex(LAST_ATTA_SYNC_TIME)));
			} catch (Exception e) {
				// The failure is only printed. The User is still returned with partial dates
				// rather than null.
				e.printStackTrace();
			}
			// These quota and usage values are read as int, so larger stored values would not fit
			// these reads.
			user.sapce_quota = cursor.getInt(cursor.getColumnIndex(SAPCE_QUOTA));
			user.sapce_used = cursor.getInt(cursor.getColumnIndex(SAPCE_USED));
			user.sync_quota = cursor.getInt(cursor.getColumnIndex(SYNC_QUOTA));
			user.sync_used = cursor.getInt(cursor.getColumnIndex(SYNC_USED));
			user.usage_period = cursor.getInt(cursor
					.getColumnIndex(USAGE_PERIOD));
			user.sina_login = cursor.getString(cursor
					.getColumnIndex(SINA_LOGIN));
			user.sina_password = cursor.getString(cursor
					.getColumnIndex(SINA_PASSWORD));
			user.renren_login = cursor.getString(cursor
					.getColumnIndex(RENREN_LOGIN));
			user.renren_password = cursor.getString(cursor
					.getColumnIndex(RENREN_PASSWORD));
			user.kaixin_login = cursor.getString(cursor
					.getColumnIndex(KAIXIN_LOGIN));
			user.kaixin_password = cursor.getString(cursor
					.getColumnIndex(KAIXIN_PASSWORD));
			user.qq_login = cursor.getString(cursor.getColumnIndex(QQ_LOGIN));
			user.qq_password = cursor
					.getString(cursor.getColumnIndex(QQ_PASSWORD));
			user.msn_login = cursor.getString(cursor.getColumnIndex(MSN_LOGIN));
			user.msn_password = cursor.getString(cursor.getColumnIndex(MSN_PASSWORD));
			user.has_voice_count = cursor.getInt(cursor.getColumnIndex(HAS_VOICE_COUNT));
			user.has_encrypt_count = cursor.getInt(cursor.getColumnIndex(HAS_ENCRYPT_COUNT));
			user.default_category_id = cursor.getLong(cursor.getColumnIndex(DEFAULT_CATEGORY_ID));
			// Example: a stored 1 gives true and a stored 0 gives false. This matches the boolean
			// that the writers put for this column.
			user.show_gps = cursor.getShort(cursor.getColumnIndex(SHOW_GPS))!= 0;
			user.accept_email = cursor.getShort(cursor.getColumnIndex(ACCEPT_EMAIL))!= 0;
			user.gps_x = cursor.getString(cursor.getColumnIndex(GPS_X));
			user.gps_y = cursor.getString(cursor.getColumnIndex(GPS_Y));
		} else {
			// Reached for a null cursor or one with zero rows. The method then returns the null
			// set at the top.
			Log.w(TAG, "Cann't parse Cursor, bacause cursor is null or empty.");
		}
		return user;
	}

	/**
	 * Builds the column values from user, taking the password from psd instead of user.password.
	 * It omits LAST_NOTE_SYNC_TIME, LAST_CATE_SYNC_TIME, LAST_TAG_SYNC_TIME and
	 * LAST_ATTA_SYNC_TIME, so an update made with these values leaves those four columns as they
	 * were. LAST_SYNC_TIME is still written. user must not be null, because its fields are read
	 * directly.
	 */
	public static ContentValues makeContentValueWithNotLastSyncTime(User user,String psd) {
		ContentValues values = new ContentValues();

		values.put(USER_ID, user.user_id);
		values.put(INTRODUCTION, user.intoduction);
		values.put(LOGIN, user.login);
		// The stored password is the psd argument; user.password is ignored here.
		values.put(PASSWORD, psd);
		values.put(USER_EMAIL, user.user_email);
		values.put(NICK_NAME, user.nick_name);
		values.put(PICTURE, user.picture);
		values.put(TYPE, user.type);
		values.put(SEX, user.sex);
		values.put(HZ_EMAIL, user.HZ_email);
		values.put(HZ_DOMAIN, user.HZ_domain);
		// Each date is turned into text by Utils.formatter, in the same form that parseCursor
		// later hands to Utils.parseDate.
		values.put(SIGN_UP_TIME, Utils.formatter(user.sign_up_time));
		values.put(LAST_SIGN_IN_TIME, Utils.formatter(user.last_sign_in_time));
		values.put(VIP_SIGN_UP_TIME, Utils.formatter(user.VIP_sign_up_time));
		values.put(DEACTIVE_TIME, Utils.formatter(user.deactive_time));
		// The general sync time is the only sync timestamp this variant writes.
		values.put(LAST_SYNC_TIME, Utils.formatter(user.last_sync_time));
		values.put(SAPCE_QUOTA, user.sapce_quota);
		values.put(SAPCE_USED, user.sapce_used);
		values.put(SYNC_QUOTA, user.sync_quota);
		values.put(SYNC_USED, user.sync_used);
		values.put(USAGE_PERIOD, user.usage_period);
		values.put(SINA_LOGIN, user.sina_login);
		values.put(SINA_PASSWORD, user.sina_password);
		values.put(RENREN_LOGIN, user.renren_login);
		values.put(RENREN_PASSWORD, user.renren_password);
		values.put(KAIXIN_LOGIN, user.kaixin_login);
		values.put(KAIXIN_PASSWORD, user.kaixin_password);
		values.put(QQ_LOGIN, user.qq_login);
		values.put(QQ_PASSWORD, user.qq_password);
		values.put(MSN_LOGIN,user.msn_login);
		values.put(MSN_PASSWORD,user.msn_password);
		values.put(HAS_VOICE_COUNT,user.has_voice_count);
		values.put(HAS_ENCRYPT_COUNT,user.has_encrypt_count);
		values.put(DEFAULT_CATEGORY_ID,user.default_category_id);
		// The booleans are put as ContentValues booleans; parseCursor reads them back as non-zero
		// shorts.
		values.put(ACCEPT_EMAIL,user.accept_email);
		values.put(SHOW_GPS, user.show_gps);
		values.put(GPS_X, user.gps_x);
		values.put(GPS_Y, user.gps_y);
		return values;
	}

	/**
	 * Builds the full set of column values from user, including all five sync timestamps and
	 * user.password as stored. Unlike the WithNotLastSyncTime variant, an update made with these
	 * values overwrites the per-kind sync times with whatever the User holds. user must not be
	 * null.
	 */
	public static ContentValues makeContentValue(User user) {
		ContentValues values = new ContentValues();

		values.put(USER_ID, user.user_id);
		values.put(INTRODUCTION, user.intoduction);
		values.put(LOGIN, user.login);
		// The password comes from the User itself, which is the only difference in input from
		// makeContentValuepass.
		values.put(PASSWORD, user.password);
		values.put(USER_EMAIL, user.user_email);
		values.put(NICK_NAME, user.nick_name);
		values.put(PICTURE, user.picture);
		values.put(TYPE, user.type);
		values.put(SEX, user.sex);
		values.put(HZ_EMAIL, user.HZ_email);
		values.put(HZ_DOMAIN, user.HZ_domain);
		values.put(SIGN_UP_TIME, Utils.formatter(user.sign_up_time));
		values.put(LAST_SIGN_IN_TIME, Utils.formatter(user.last_sign_in_time));
		values.put(VIP_SIGN_UP_TIME, Utils.formatter(user.VIP_sign_up_time));
		values.put(DEACTIVE_TIME, Utils.formatter(user.deactive_time));
		values.put(LAST_SYNC_TIME, Utils.formatter(user.last_sync_time));
		// These four per-kind sync times are what makeContentValueWithNotLastSyncTime leaves out.
		values
				.put(LAST_NOTE_SYNC_TIME, Utils
						.formatter(user.last_note_sync_time));
		values
				.put(LAST_CATE_SYNC_TIME, Utils
						.formatter(user.last_cate_sync_time));
		values
				.put(LAST_TAG_SYNC_TIME, Utils
						.formatter(user.last_tag_sync_time));
		values.put(LAST_ATTA_SYNC_TIME, Utils
				.formatter(user.last_atta_sync_time));
		values.put(SAPCE_QUOTA, user.sapce_quota);
		values.put(SAPCE_USED, user.sapce_used);
		values.put(SYNC_QUOTA, user.sync_quota);
		values.put(SYNC_USED, user.sync_used);
		values.put(USAGE_PERIOD, user.usage_period);
		values.put(SINA_LOGIN, user.sina_login);
		values.put(SINA_PASSWORD, user.sina_password);
		values.put(RENREN_LOGIN, user.renren_login);
		values.put(RENREN_PASSWORD, user.renren_password);
		values.put(KAIXIN_LOGIN, user.kaixin_login);
		values.put(KAIXIN_PASSWORD, user.kaixin_password);
		values.put(QQ_LOGIN, user.qq_login);
		values.put(QQ_PASSWORD, user.qq_password);
		values.put(MSN_LOGIN,user.msn_login);
		values.put(MSN_PASSWORD,user.msn_password);
		values.put(HAS_VOICE_COUNT,user.has_voice_count);
		values.put(HAS_ENCRYPT_COUNT,user.has_encrypt_count);
		values.put(DEFAULT_CATEGORY_ID,user.default_category_id);
		values.put(ACCEPT_EMAIL,user.accept_email);
		values.put(SHOW_GPS, user.show_gps);
		values.put(GPS_X, user.gps_x);
		values.put(GPS_Y, user.gps_y);
		return values;
	}

	/**
	 * Writes the same columns as makeContentValue, sync times included, but the password comes
	 * from pasString rather than user.password. It suits a case where the password to store is not
	 * the one held on the User. user must not be null.
	 */
	public static ContentValues makeContentValuepass(User user,String pasString) {
		ContentValues values = new ContentValues();

		values.put(USER_ID, user.user_id);
		values.put(INTRODUCTION, user.intoduction);
		values.put(LOGIN, user.login);
		// The explicit argument replaces user.password. If pasString is null, a null password
		// value is put.
		values.put(PASSWORD, pasString);
		values.put(USER_EMAIL, user.user_email);
		values.put(NICK_NAME, user.nick_name);
		values.put(PICTURE, user.picture);
		values.put(TYPE, user.type);
		values.put(SEX, user.sex);
		values.put(HZ_EMAIL, user.HZ_email);
		values.put(HZ_DOMAIN, user.HZ_domain);
		values.put(SIGN_UP_TIME, Utils.formatter(user.sign_up_time));
		values.put(LAST_SIGN_IN_TIME, Utils.formatter(user.last_sign_in_time));
		values.put(VIP_SIGN_UP_TIME, Utils.formatter(user.VIP_sign_up_time));
		values.put(DEACTIVE_TIME, Utils.formatter(user.deactive_time));
		values.put(LAST_SYNC_TIME, Utils.formatter(user.last_sync_time));
		values
				.put(LAST_NOTE_SYNC_TIME, Utils
						.formatter(user.last_note_sync_time));
		values
				.put(LAST_CATE_SYNC_TIME, Utils
						.formatter(user.last_cate_sync_time));
		values
				.put(LAST_TAG_SYNC_TIME, Utils
						.formatter(user.last_tag_sync_time));
		// All five sync timestamps are written here, just as in makeContentValue.
		values.put(LAST_ATTA_SYNC_TIME, Utils
				.formatter(user.last_atta_sync_time));
		values.put(SAPCE_QUOTA, user.sapce_quota);
		values.put(SAPCE_USED, user.sapce_used);
		values.put(SYNC_QUOTA, user.sync_quota);
		values.put(SYNC_USED, user.sync_used);
		values.put(USAGE_PERIOD, user.usage_period);
		values.put(SINA_LOGIN, user.sina_login);
		values.put(SINA_PASSWORD, user.sina_password);
		values.put(RENREN_LOGIN, user.renren_login);
		values.put(RENREN_PASSWORD, user.renren_password);
		values.put(KAIXIN_LOGIN, user.kaixin_login);
		values.put(KAIXIN_PASSWORD, user.kaixin_password);
		values.put(QQ_LOGIN, user.qq_login);
		values.put(QQ_PASSWORD, user.qq_password);
		values.put(MSN_LOGIN,user.msn_login);
		values.put(MSN_PASSWORD,user.msn_password);
		values.put(HAS_VOICE_COUNT,user.has_voice_count);
		values.put(HAS_ENCRYPT_COUNT,user.has_encrypt_count);
		values.put(DEFAULT_CATEGORY_ID,user.default_category_id);
		values.put(ACCEPT_EMAIL,user.accept_email);
		values.put(SHOW_GPS, user.show_gps);
		values.put(GPS_X, user.gps_x);
		values.put(GPS_Y, user.gps_y);
		return values;
	}
}
