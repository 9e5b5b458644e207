/*
 * Converts between comment table rows and Comment objects, with the creation time kept as text
 * through Utils.DB_DATE_FORMATTER in both directions. Unlike the other row mappers here, it takes
 * no ismodify value.
 */
package com.tallenex.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.tallenex.data.Comment;
import com.tallenex.utils.Utils;

import java.text.ParseException;

public class CommentTable {
	private static final String TAG = "CommentTable";

	public static final String TABLE_NAME = "comment";
	public static final String COMMENT_ID = "comment_id";
	public static final String USER_ID = "user_id";
	public static final String NOTE_ID = "note_id";
	public static final String CONTENT = "content";
	public static final String CREATE_TIME = "create_time";

	public static final String[] TABLE_COLUMNS = { COMMENT_ID, USER_ID,
			NOTE_ID, CONTENT, CREATE_TIME };

	/**
	 * Returns null for a null or empty cursor; otherwise reads the current row, first moving a
	 * cursor that is still before row 0 onto it.
	 */
	public static Comment parseCursor(Cursor cursor) {
		Comment comment = null;
		if (cursor == null || cursor.getCount() == 0) {
			Log.w(TAG, "Cann't parse Cursor, bacause cursor is null or empty.");
			return comment;
		}
		if (-1 == cursor.getPosition())
			cursor.moveToFirst();// 从第一个记录开始

		comment = new Comment();
		comment.comment_id = cursor.getInt(cursor.getColumnIndex(COMMENT_ID));
		comment.user_id = cursor.getInt(cursor.getColumnIndex(USER_ID));
		comment.note_id = cursor.getInt(cursor.getColumnIndex(NOTE_ID));
		comment.content = cursor.getString(cursor.getColumnIndex(CONTENT));
		// A create_time string the formatter cannot parse is logged with its stack trace, and the
		// Comment is still returned, with create_time not set by this method.
		try {
			comment.create_time = Utils.DB_DATE_FORMATTER.parse(cursor
					.getString(cursor.getColumnIndex(CREATE_TIME)));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return comment;
	}

	public static ContentValues makeContentValue(Comment comment) {
		ContentValues contentValue = new ContentValues();
		contentValue.put(COMMENT_ID, comment.comment_id);
		contentValue.put(USER_ID, comment.user_id);
		contentValue.put(NOTE_ID, comment.note_id);
		contentValue.put(CONTENT, comment.content);
		contentValue.put(CREATE_TIME,
				Utils.DB_DATE_FORMATTER.format(comment.create_time));
		return contentValue;
	}

}
