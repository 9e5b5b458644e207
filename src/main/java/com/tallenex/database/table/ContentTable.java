/*
 * Reads and writes the content table, which pairs a note id with text kept in the column named
 * value.
 */
package com.tallenex.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.tallenex.data.Content;

public class ContentTable {
	private static final String TAG = "CategoryTable";

	public static final String TABLE_NAME = "content";
	public static final String CONTENT_ID = "content_id";
	public static final String NOTE_ID = "note_id";
	public static final String CONTENT = "value";
	public static final String[] TABLE_COLUMNS = { NOTE_ID, CONTENT };

	/**
	 * The note id comes in as a String here, while parseCursor reads the same column with getInt.
	 */
	public static ContentValues makeContentValue(String note_id, String content) {
		ContentValues contentValue = new ContentValues();
		contentValue.put(NOTE_ID, note_id);
		contentValue.put(CONTENT, content);
		return contentValue;
	}

	/**
	 * Returns null for a null or empty cursor; otherwise builds one Content from the current row,
	 * moving to row 0 first if the cursor has not yet been positioned.
	 */
	public static Content parseCursor(Cursor cursor) {

		if (cursor == null || cursor.getCount() == 0) {
			Log.w(TAG, "Cann't parse Cursor, bacause cursor is null or empty.");
			return null;
		}
		// 当cursor的游标沒有指向任何一个Row时则进行移动操作
		if (-1 == cursor.getPosition()) {
			cursor.moveToFirst();// 从第一个记录开始
		}

		Content note = new Content();
		note.note_id = cursor.getInt(cursor.getColumnIndex(NOTE_ID));
		note.content = cursor.getString(cursor.getColumnIndex(CONTENT));

		return note;
	}

}
