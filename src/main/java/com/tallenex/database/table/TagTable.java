/*
 * Converts between rows of the tag table and Tag objects. Each row carries a note_id and user_id
 * alongside the tag's own id, so one tag record is tied to one note. parseCursor reads the current
 * row, moving an unpositioned cursor to its first row, and makeContentValue writes the same nine
 * columns back, with dates passing through Utils.formatter and Utils.parseDate in string form.
 */
package com.tallenex.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.tallenex.data.Tag;
import com.tallenex.utils.Utils;

public class TagTable {
	private static final String TAG = "TabTale";
	public final static String TABLE_NAME = "tag";
	
	public static final String TAG_ID = "tag_id";
	public static final String NAME = "name";
	public static final String DESCRIPTION = "description";	
	public static final String NOTE_ID = "note_id";
	public static final String USER_ID = "user_id";	
	public static final String DELETED = "deleted";
	/**
	 * The constant is named PRIVATE, but the column it names is privacy.
	 */
	public static final String PRIVATE = "privacy";
	public static final String CREATE_TIME = "create_time";
	public static final String UPDATE_TIME = "update_time";
	
	/**
	 * Holds exactly the nine columns parseCursor reads, so it is the projection to use with that
	 * method.
	 */
	public static final String[] TABLE_COLUMNS = new String[] {
			TAG_ID,NAME,DESCRIPTION,NOTE_ID,USER_ID,PRIVATE,CREATE_TIME,UPDATE_TIME,DELETED };
	
	public static Tag parseCursor(Cursor cursor){
		// Remains null, with a warning logged, only when the cursor is null or has no rows.
		Tag tag = null;
		
		if(null != cursor && 0 != cursor.getCount()) {
			if(-1 == cursor.getPosition()) {
				cursor.moveToFirst();
			}
			
			tag = new Tag();
			tag.tag_id = cursor.getLong(cursor.getColumnIndex(TAG_ID));
			tag.name = cursor.getString(cursor.getColumnIndex(NAME));
			tag.description = cursor.getString(cursor.getColumnIndex(DESCRIPTION));
			tag.deleted = cursor.getInt(cursor.getColumnIndex(DELETED));
			tag.note_id = cursor.getLong(cursor.getColumnIndex(NOTE_ID));
			tag.user_id = cursor.getInt(cursor.getColumnIndex(USER_ID));
			tag.privacy = cursor.getInt(cursor.getColumnIndex(PRIVATE));
			tag.create_time = Utils.parseDate(cursor.getString(cursor.getColumnIndex(CREATE_TIME)));
			tag.update_time = Utils.parseDate(cursor.getString(cursor.getColumnIndex(UPDATE_TIME)));
		}else {
			Log.w(TAG,"Cann't parse Cursor, bacause cursor is null or empty.");
		}
		
		return tag;
		
	}
	
	/**
	 * Unlike the note and resource tables, no ismodify entry is added here; tag must not be null.
	 */
	public static ContentValues makeContentValue(Tag tag){
		ContentValues values = new ContentValues();
		values.put(TAG_ID, tag.tag_id);
		values.put(NAME, tag.name);
		values.put(DESCRIPTION, tag.description);
		values.put(NOTE_ID, tag.note_id);
		values.put(USER_ID, tag.user_id);
		values.put(DELETED, tag.deleted);
		values.put(PRIVATE, tag.privacy);
		values.put(CREATE_TIME, Utils.formatter(tag.create_time));
		values.put(UPDATE_TIME, Utils.formatter(tag.update_time));
		return values;	
		
	}
}
