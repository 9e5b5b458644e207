/*
 * Maps message table rows to Message objects and back. parseCursor reads the current cursor row,
 * moving to the first row only when the cursor has not yet been positioned. makeContentValue
 * writes every column listed in TABLE_COLUMNS. The creation time is stored as text, written with
 * Utils.formatter and read with Utils.parseDate.
 */
package com.tallenex.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.tallenex.data.Message;
import com.tallenex.utils.Utils;

public class MessageTable {
	private static final String TAG = "MessageTable";

	public static final String TABLE_NAME = "message";
	public static final String MESSAGE_ID = "message_id";
	public static final String USER1_ID = "user1_id";
	public static final String USER2_ID = "user2_id";
	public static final String CONTENT = "content";
	public static final String CREATE_TIME = "create_time";
	public static final String PARENT_ID = "parent_id";

	public static final String[] TABLE_COLUMNS = { MESSAGE_ID, USER1_ID,
			USER2_ID, CONTENT, CREATE_TIME, PARENT_ID };

	/**
	 * A null or zero-row cursor gives null; otherwise the result reflects only the row under the
	 * cursor, so looping callers advance the cursor between calls.
	 */
	public static Message parseCursor(Cursor cursor) {
		if (cursor == null || cursor.getCount() == 0) {
			Log.w(TAG, "Cann't parse Cursor, bacause cursor is null or empty.");
			return null;
		}
		if (-1 == cursor.getPosition())
			cursor.moveToFirst();// 从第一个记录开始

		Message message = new Message();
		// The ids, parent_id included, are all read with getInt as 32-bit ints.
		message.message_id = cursor.getInt(cursor
				.getColumnIndex(MessageTable.MESSAGE_ID));
		message.user1_id = cursor.getInt(cursor
				.getColumnIndex(MessageTable.USER1_ID));
		message.user2_id = cursor.getInt(cursor
				.getColumnIndex(MessageTable.USER2_ID));
		message.content = cursor.getString(cursor
				.getColumnIndex(MessageTable.CONTENT));
		message.create_time = Utils.parseDate(cursor.getString(cursor
				.getColumnIndex(MessageTable.CREATE_TIME)));
		message.parent_id = cursor.getInt(cursor
				.getColumnIndex(MessageTable.PARENT_ID));

		return message;
	}

	/**
	 * No ismodify entry is added here, unlike the category and attachment writers.
	 */
	public static ContentValues makeContentValue(Message message) {
		ContentValues contentValue = new ContentValues();
		contentValue.put(MessageTable.MESSAGE_ID, message.message_id);
		contentValue.put(MessageTable.USER1_ID, message.user1_id);
		contentValue.put(MessageTable.USER2_ID, message.user2_id);
		contentValue.put(MessageTable.CONTENT, message.content);
		contentValue.put(MessageTable.CREATE_TIME,
				Utils.formatter(message.create_time));
		contentValue.put(MessageTable.PARENT_ID, message.parent_id);
		return contentValue;
	}

}
