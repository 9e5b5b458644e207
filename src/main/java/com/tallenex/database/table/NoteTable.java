/*
 * Maps rows of the note table to Note objects and back. Four parse methods each read the row a
 * Cursor currently points at, moving to the first row only when the cursor has not yet been
 * positioned. They differ in how many columns they read, so the query's projection must contain
 * every column the chosen method reads; TABLE_COLUMNS_SHORT pairs with parseCursorShort.
 * makeContentValue goes the other way, turning a Note into ContentValues with dates written as
 * strings and content as encoded bytes, which parseCursor turns back into text.
 */
package com.tallenex.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.tallenex.data.Note;
import com.tallenex.rsync.util.StringUtil;
import com.tallenex.utils.Setting;
import com.tallenex.utils.Utils;

import java.io.UnsupportedEncodingException;

/**
 * NoteTable, it defined basic method to get access of note table includes parse
 * cursor and construct ContentValue
 * 
 */
public class NoteTable {

	/**
	 * Log tag for the warnings issued when a cursor is null or empty.
	 */
	private static final String TAG = "NoteTable";

	/**
	 * Name of the table whose column names are the constants below.
	 */
	public static final String TABLE_NAME = "note";

	/**
	 * Column names; each constant is the key used both by getColumnIndex in the parse methods and
	 * by ContentValues.put in makeContentValue, so renaming a column means changing only its
	 * constant here.
	 */
	public static final String NOTE_ID = "note_id";
	public static final String TITLE = "title";
	public static final String DESCRIPTION = "description";
	public static final String TYPE = "type";
	public static final String SOURCE = "source";
	public static final String SOURCE_PROGRAM = "source_program";
	public static final String SIZE = "size";
	public static final String SERVER_PATH = "server_path";
	public static final String URL = "url";
	public static final String THUMBNAIL = "thumbnail";
	public static final String HAS_VOICE = "has_voice";
	public static final String HAS_PICTURE = "has_picture";
	public static final String HAS_ENCRYPT = "has_encrypt";
	public static final String PRIVACY = "privacy";
	public static final String DELETED = "deleted";
	public static final String SYNC_TIME = "sync_time";
	public static final String VIEW_COUNT = "view_count";
	public static final String LIKE_COUNT = "like_count";
	public static final String COMMENT_COUNT = "comment_count";
	public static final String COLLECT_COUNT = "collect_count";
	public static final String SHARE_COUNT = "share_count";
	public static final String TAG_COUNT = "tag_count";
	/**
	 * These columns carry a create_ prefix in the table while the constants are named GPS_X and
	 * GPS_Y; both are read and written as strings.
	 */
	public static final String GPS_X = "create_gps_x";
	public static final String GPS_Y = "create_gps_y";
	public static final String CREATE_TYPE = "create_type";
	public static final String USER_ID = "user_id";
	public static final String CATEGORY_ID = "category_id";
	public static final String SOURCE_URL = "source_url";
	public static final String CREATE_TIME = "create_time";
	public static final String UPDATE_TIME = "update_time";
	public static final String CONTENT = "content";
	public static final String ATTACHMENT_COUNT = "attachment_count";

	// all columns of table
	public static final String[] TABLE_COLUMNS = new String[] { NOTE_ID, TITLE,
			CONTENT, DESCRIPTION, TYPE, SOURCE, SOURCE_PROGRAM, SIZE,
			SERVER_PATH, URL, THUMBNAIL, HAS_VOICE, HAS_PICTURE, HAS_ENCRYPT,
			PRIVACY, DELETED, SYNC_TIME, VIEW_COUNT, LIKE_COUNT,
			COMMENT_COUNT, COLLECT_COUNT, SHARE_COUNT, TAG_COUNT, GPS_X,
			GPS_Y, CREATE_TYPE, USER_ID, CATEGORY_ID, SOURCE_URL, CREATE_TIME,
			UPDATE_TIME, ATTACHMENT_COUNT,CONTENT };

	/**
	 * Projection for short queries: exactly the ten columns parseCursorShort reads, so a cursor
	 * built from it suits that method, whereas parseCursor would ask for many columns this
	 * projection leaves out.
	 */
	public static final String[] TABLE_COLUMNS_SHORT = new String[] { NOTE_ID,
			TITLE, USER_ID, CATEGORY_ID, TAG_COUNT, UPDATE_TIME, CREATE_TIME,
			DESCRIPTION, THUMBNAIL, PRIVACY };

	/**
	 * convert cursor to Note object
	 * 
	 * @param cursor
	 * @return
	 */
	public static Note parseCursor(Cursor cursor) {
		// Stays null when the cursor is null or has no rows, which is the only case where this
		// method returns null, so callers must check for it.
		Note note = null;

		if (null != cursor && 0 != cursor.getCount()) {

			// A fresh cursor sits before the first row at position -1, so it is moved to row 0; a
			// cursor the caller has already moved, for example inside a moveToNext loop, is read
			// at its current row, which lets the same method parse every row of a multi-row
			// result.
			if (-1 == cursor.getPosition()) {
				cursor.moveToFirst();
			}

			note = new Note();

			// getColumnIndex gives -1 for a column the cursor lacks, so every column read below
			// must be in the query's projection.
			note.note_id = cursor.getLong(cursor.getColumnIndex(NOTE_ID));
			note.title = cursor.getString(cursor.getColumnIndex(TITLE));
			note.description = cursor.getString(cursor
					.getColumnIndex(DESCRIPTION));
			note.type = cursor.getInt(cursor.getColumnIndex(TYPE));
			note.source = cursor.getString(cursor.getColumnIndex(SOURCE));
			note.source_program = cursor.getString(cursor
					.getColumnIndex(SOURCE_PROGRAM));
			note.size = cursor.getInt(cursor.getColumnIndex(SIZE));
			note.server_path = cursor.getString(cursor
					.getColumnIndex(SERVER_PATH));
			note.url = cursor.getString(cursor.getColumnIndex(URL));
			note.thumbnail = cursor.getString(cursor.getColumnIndex(THUMBNAIL));
			// Flags are stored as integers: any non-zero value, such as 1, becomes true and 0
			// becomes false, matching the Boolean values makeContentValue writes.
			note.has_voice = cursor.getShort(cursor.getColumnIndex(HAS_VOICE)) != 0;
			note.has_picture = cursor
					.getShort(cursor.getColumnIndex(HAS_PICTURE)) != 0;
			note.has_encrypt = cursor
					.getShort(cursor.getColumnIndex(HAS_ENCRYPT)) != 0;
			note.privacy = cursor.getInt(cursor.getColumnIndex(PRIVACY));
			note.deleted = cursor.getInt(cursor.getColumnIndex(DELETED));
			// Timestamps are kept as text and turned back into dates by Utils.parseDate, the
			// counterpart of the Utils.formatter calls in makeContentValue.
			note.sync_time = Utils.parseDate(cursor.getString(cursor
					.getColumnIndex(SYNC_TIME)));
			note.create_time = Utils.parseDate(cursor.getString(cursor
					.getColumnIndex(CREATE_TIME)));
			note.update_time = Utils.parseDate(cursor.getString(cursor
					.getColumnIndex(UPDATE_TIME)));
			note.view_count = cursor.getInt(cursor.getColumnIndex(VIEW_COUNT));
			note.like_count = cursor.getInt(cursor.getColumnIndex(LIKE_COUNT));
			note.comment_count = cursor.getInt(cursor
					.getColumnIndex(COMMENT_COUNT));
			note.collect_count = cursor.getInt(cursor
					.getColumnIndex(COLLECT_COUNT));
			note.share_count = cursor.getInt(cursor.getColumnIndex(SHARE_COUNT));
			note.tag_count = cursor.getInt(cursor.getColumnIndex(TAG_COUNT));
			note.gps_x = cursor.getString(cursor.getColumnIndex(GPS_X));
			note.gps_y = cursor.getString(cursor.getColumnIndex(GPS_Y));
			note.create_type = cursor.getInt(cursor
					.getColumnIndex(CREATE_TYPE));
			note.user_id = cursor.getInt(cursor.getColumnIndex(USER_ID));
			note.category_id = cursor.getLong(cursor
					.getColumnIndex(CATEGORY_ID));
			note.source_url = cursor.getString(cursor.getColumnIndex(SOURCE_URL));
			note.attachment_count = cursor.getInt(cursor.getColumnIndex(ATTACHMENT_COUNT));
			// Content is stored as a blob of bytes encoded in makeContentValue and is converted
			// back to a String here.
			note.content = StringUtil.bytes2String(cursor.getBlob(cursor.getColumnIndex(CONTENT)));
			
		} else {
			// The warning is the only sign of the null or empty case; no exception is thrown.
			Log.w(TAG, "Cann't parse Cursor, bacause cursor is null or empty.");
		}

		return note;
	}
	
	/**
	 * convert cursor to Note object without note content
	 * 
	 * @param cursor
	 * @return
	 */
	public static Note parseCursorWithoutContent(Cursor cursor) {
		// Reads the same columns as parseCursor except CONTENT, so note.content keeps the value a
		// new Note starts with.
		Note note = null;

		if (null != cursor && 0 != cursor.getCount()) {

			if (-1 == cursor.getPosition()) {
				cursor.moveToFirst();
			}

			note = new Note();

			note.note_id = cursor.getLong(cursor.getColumnIndex(NOTE_ID));
			note.title = cursor.getString(cursor.getColumnIndex(TITLE));
			note.description = cursor.getString(cursor
					.getColumnIndex(DESCRIPTION));
			note.type = cursor.getInt(cursor.getColumnIndex(TYPE));
			note.source = cursor.getString(cursor.getColumnIndex(SOURCE));
			note.source_program = cursor.getString(cursor
					.getColumnIndex(SOURCE_PROGRAM));
			note.size = cursor.getInt(cursor.getColumnIndex(SIZE));
			note.server_path = cursor.getString(cursor
					.getColumnIndex(SERVER_PATH));
			note.url = cursor.getString(cursor.getColumnIndex(URL));
			note.thumbnail = cursor.getString(cursor.getColumnIndex(THUMBNAIL));
			note.has_voice = cursor.getShort(cursor.getColumnIndex(HAS_VOICE)) != 0;
			note.has_picture = cursor
					.getShort(cursor.getColumnIndex(HAS_PICTURE)) != 0;
			note.has_encrypt = cursor
					.getShort(cursor.getColumnIndex(HAS_ENCRYPT)) != 0;
			note.privacy = cursor.getInt(cursor.getColumnIndex(PRIVACY));
			note.deleted = cursor.getInt(cursor.getColumnIndex(DELETED));
			note.sync_time = Utils.parseDate(cursor.getString(cursor
					.getColumnIndex(SYNC_TIME)));
			note.create_time = Utils.parseDate(cursor.getString(cursor
					.getColumnIndex(CREATE_TIME)));
			note.update_time = Utils.parseDate(cursor.getString(cursor
					.getColumnIndex(UPDATE_TIME)));
			note.view_count = cursor.getInt(cursor.getColumnIndex(VIEW_COUNT));
			note.like_count = cursor.getInt(cursor.getColumnIndex(LIKE_COUNT));
			note.comment_count = cursor.getInt(cursor
					.getColumnIndex(COMMENT_COUNT));
			note.collect_count = cursor.getInt(cursor
					.getColumnIndex(COLLECT_COUNT));
			note.share_count = cursor.getInt(cursor.getColumnIndex(SHARE_COUNT));
			note.tag_count = cursor.getInt(cursor.getColumnIndex(TAG_COUNT));
			note.gps_x = cursor.getString(cursor.getColumnIndex(GPS_X));
			note.gps_y = cursor.getString(cursor.getColumnIndex(GPS_Y));
			note.create_type = cursor.getInt(cursor
					.getColumnIndex(CREATE_TYPE));
			note.user_id = cursor.getInt(cursor.getColumnIndex(USER_ID));
			note.category_id = cursor.getLong(cursor
					.getColumnIndex(CATEGORY_ID));
			note.source_url = cursor.getString(cursor.getColumnIndex(SOURCE_URL));
			note.attachment_count = cursor.getInt(cursor.getColumnIndex(ATTACHMENT_COUNT));
			
		} else {
			Log.w(TAG, "Cann't parse Cursor, bacause cursor is null or empty.");
		}

		return note;
	}

	/**
	 * Reads only the ten columns in TABLE_COLUMNS_SHORT from the current row, moving an
	 * unpositioned cursor to its first row, and leaves every other Note field at its initial
	 * value; returns null with a warning for a null or empty cursor.
	 */
	public static Note parseCursorShort(Cursor cursor) {
		Note note = null;

		if (null != cursor && 0 != cursor.getCount()) {

			if (-1 == cursor.getPosition()) {
				cursor.moveToFirst();
			}

			note = new Note();

			note.note_id = cursor.getLong(cursor.getColumnIndex(NOTE_ID));
			note.title = cursor.getString(cursor.getColumnIndex(TITLE));
			note.user_id = cursor.getInt(cursor.getColumnIndex(USER_ID));
			note.tag_count = cursor.getInt(cursor.getColumnIndex(TAG_COUNT));
			note.category_id = cursor.getLong(cursor
					.getColumnIndex(CATEGORY_ID));
			note.update_time = Utils.parseDate(cursor.getString(cursor
					.getColumnIndex(UPDATE_TIME)));
			note.create_time = Utils.parseDate(cursor.getString(cursor
					.getColumnIndex(CREATE_TIME)));
			note.description = cursor.getString(cursor
					.getColumnIndex(DESCRIPTION));
			note.thumbnail = cursor.getString(cursor.getColumnIndex(THUMBNAIL));
			// Privacy is read with getShort here but with getInt in parseCursor; the short value
			// widens into the same field.
			note.privacy = cursor.getShort(cursor.getColumnIndex(PRIVACY));

		} else {
			Log.w(TAG, "Cann't parse Cursor, bacause cursor is null or empty.");
		}

		return note;
	}
	
	/**
	 * Builds a minimal Note holding only the id, title and content of the current row, first
	 * moving an unpositioned cursor to its first row; returns null with a warning for a null or
	 * empty cursor.
	 */
	public static Note parseCursorShortShare(Cursor cursor) {
		Note note = null;

		if (null != cursor && 0 != cursor.getCount()) {

			if (-1 == cursor.getPosition()) {
				cursor.moveToFirst();
			}

			note = new Note();

			note.note_id = cursor.getLong(cursor.getColumnIndex(NOTE_ID));
			note.title = cursor.getString(cursor.getColumnIndex(TITLE));
			// Content is read as a String rather than through the byte conversion parseCursor
			// uses, and any exception from this lookup or read is swallowed, so the Note still
			// comes back with id and title and content left at its initial value.
			try {
				note.content = cursor.getString(cursor
					.getColumnIndex(CONTENT));
			} catch (Exception e) {				
			
			}

		} else {
			Log.w(TAG, "Cann't parse Cursor, bacause cursor is null or empty.");
		}

		return note;
	}

	/**
	 * convert Note object to ContentValues
	 * 
	 * @param note
	 * @return
	 */
	public static ContentValues makeContentValue(Note note,int ismodify) {
		// One entry is put per column, NOTE_ID included, so the values can serve an insert that
		// keeps the note's own id; note must not be null.
		ContentValues values = new ContentValues();
		values.put(NOTE_ID, note.note_id);
		values.put(TITLE, note.title);
		values.put(DESCRIPTION, note.description);
		values.put(TYPE, note.type);
		values.put(SOURCE, note.source);
		values.put(SOURCE_PROGRAM, note.source_program);
		values.put(SIZE, note.size);
		values.put(SERVER_PATH, note.server_path);
		values.put(URL, note.url);
		values.put(THUMBNAIL, note.thumbnail);
		// Booleans go in as Boolean values and are read back by parseCursor with getShort != 0.
		values.put(HAS_VOICE, note.has_voice);
		values.put(HAS_PICTURE, note.has_picture);
		values.put(HAS_ENCRYPT, note.has_encrypt);
		values.put(PRIVACY, note.privacy);
		values.put(DELETED, note.deleted);
		// Dates become strings through Utils.formatter, the inverse of the Utils.parseDate calls
		// used when reading.
		values.put(SYNC_TIME, Utils.formatter(note.sync_time));
		values.put(VIEW_COUNT, note.view_count);
		values.put(LIKE_COUNT, note.like_count);
		values.put(COMMENT_COUNT, note.comment_count);
		values.put(COLLECT_COUNT, note.collect_count);
		values.put(SHARE_COUNT, note.share_count);
		values.put(TAG_COUNT, note.tag_count);
		values.put(GPS_X, note.gps_x);
		values.put(GPS_Y, note.gps_y);
		values.put(CREATE_TYPE, note.create_type);
		values.put(USER_ID, note.user_id);
		values.put(CATEGORY_ID, note.category_id);
		values.put(SOURCE_URL, note.source_url);
		values.put(CREATE_TIME, Utils.formatter(note.create_time));
		values.put(UPDATE_TIME, Utils.formatter(note.update_time));
		// The ismodify key is not among the named constants or TABLE_COLUMNS; it carries whatever
		// flag the caller passes, and no parse method reads it back.
		values.put("ismodify", ismodify);
		try {
			// Content is encoded with Setting.CHAR_SET into a byte array; note.content must be
			// non-null because getBytes is called on it directly.
			values.put(CONTENT, note.content.getBytes(Setting.CHAR_SET));
		} catch (UnsupportedEncodingException e) {	
			// If the charset is unsupported the stack trace is printed and the values carry no
			// CONTENT entry at all, while building continues.
			e.printStackTrace();
		}
		// Put after the content step, so it is written even when encoding fails.
		values.put(ATTACHMENT_COUNT, note.attachment_count);
		return values;
	}
}
