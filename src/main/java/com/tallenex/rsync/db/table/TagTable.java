/*
 * Maps rows of the tag table to and from tags. cursor2Tag reads the cursor's current row into a
 * com.tallenex.rsync.model.Tag, and two writers turn either that Tag type or com.tallenex.data.Tag
 * into ContentValues. Unlike the note and resource writers, neither tag writer adds an ismodify
 * entry.
 */
package com.tallenex.rsync.db.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.tallenex.rsync.model.Tag;
import com.tallenex.utils.Utils;

public class TagTable {
	private static final String TAG = "TabTale";
	public static final String TABLE_NAME = "tag";
	public static final String TAG_ID = "tag_id";
	public static final String NAME = "name";
	public static final String DESCRIPTION = "description";
	public static final String NOTE_ID = "note_id";
	public static final String USER_ID = "user_id";
	/**
	 * The constant is named PRIVATE, but the column it names is privacy.
	 */
	public static final String PRIVATE = "privacy";
	public static final String CREATE_TIME = "create_time";
	public static final String UPDATE_TIME = "update_time";
	public static final String DELETED = "deleted";
	public  static final String REVISION = "revision";
	
	/**
	 * Lists the columns for use as a query projection, covering every column cursor2Tag reads.
	 */
	public static final String[] TABLE_COLUMNS = {TAG_ID,NAME,DESCRIPTION,NOTE_ID, USER_ID,	PRIVATE, CREATE_TIME,UPDATE_TIME,DELETED,REVISION};
	
	/**
	 * Returns null and logs a warning on a null or empty cursor. A cursor before its first row is
	 * moved to it; otherwise the current row is read. The revision column is not read into the
	 * returned tag.
	 */
	public static Tag cursor2Tag(Cursor cursor) {
		Tag tag = null;

		if (cursor == null || cursor.getCount() == 0) {
			Log.w(TAG, "Cann't parse Cursor, bacause cursor is null or empty.");

			return tag;
		}

		if (-1 == cursor.getPosition()) {
			cursor.moveToFirst();
		}

		tag = new Tag();
		tag.setTagId(cursor.getLong(cursor.getColumnIndex(TAG_ID)));
		tag.setName(cursor.getString(cursor.getColumnIndex(NAME)));
		tag.setDescription(cursor.getString(cursor.getColumnIndex(DESCRIPTION)));
		tag.setDeleted(cursor.getInt(cursor.getColumnIndex(DELETED)));
		tag.setNoteId(cursor.getLong(cursor.getColumnIndex(NOTE_ID)));
		tag.setUserId(cursor.getInt(cursor.getColumnIndex(USER_ID)));
		tag.setPrivacy(cursor.getInt(cursor.getColumnIndex(PRIVATE)));
		tag.setCreateTime(Utils.parseDate(cursor.getString(cursor.getColumnIndex(CREATE_TIME))));
		tag.setUpdateTime(Utils.parseDate(cursor.getString(cursor.getColumnIndex(UPDATE_TIME))));

		return tag;
	}
	
	/**
	 * A null tag yields an empty ContentValues instead of an exception.
	 */
	public static ContentValues makeContentValue(Tag tag) {
		ContentValues values = new ContentValues();
		if(tag != null){
			values.put(TAG_ID, tag.getTagId());
			values.put(NAME, tag.getName());
			values.put(DESCRIPTION, tag.getDescription());
			values.put(NOTE_ID, tag.getNoteId());
			values.put(USER_ID, tag.getUserId());
			values.put(DELETED, tag.getDeleted());
			values.put(PRIVATE, tag.getPrivacy());
			values.put(CREATE_TIME, Utils.formatter(tag.getCreateTime()));
			values.put(UPDATE_TIME, Utils.formatter(tag.getUpdateTime()));
			values.put(REVISION, tag.getRevision());
		}
		return values;
	}
	
	/**
	 * Applies the same mapping to the com.tallenex.data.Tag type, whose getters use underscore
	 * names. Revision is written as an empty string rather than taken from the tag, and a null tag
	 * yields an empty ContentValues.
	 */
	public static ContentValues makeContentValues(com.tallenex.data.Tag tag) {
		ContentValues values = new ContentValues();
		if(tag != null){
			values.put(TAG_ID, tag.getTag_id());
			values.put(NAME, tag.getName());
			values.put(DESCRIPTION, tag.getDescription());
			values.put(NOTE_ID, tag.getNote_id());
			values.put(USER_ID, tag.getUser_id());
			values.put(DELETED, tag.getDeleted());
			values.put(PRIVATE, tag.getPrivacy());
			values.put(CREATE_TIME, Utils.formatter(tag.getCreate_time()));
			values.put(UPDATE_TIME, Utils.formatter(tag.getUpdate_time()));
			values.put(REVISION, "");
		}
		return values;
	}
}
