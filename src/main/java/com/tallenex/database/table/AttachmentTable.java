/*
 * Maps rows of the attachment table to Attachment objects and back, using the column-name
 * constants as the only link between the two directions. parseCursor reads one row from a cursor,
 * and the two makeContentValue methods build the ContentValues for writing one Attachment. The
 * create time is turned into text by Utils.formatter when written and read back with
 * Utils.parseDate. Besides the columns, the written values carry an ismodify flag supplied by the
 * caller.
 */
package com.tallenex.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.tallenex.data.Attachment;
import com.tallenex.utils.Utils;

public class AttachmentTable {
	private static final String TAG = "AttachmentTable";

	public static final String TABLE_NAME = "attachment";
	public static final String ATTACHMENT_ID = "attachment_id";
	public static final String NOTE_ID = "note_id";
	public static final String SIZE = "size";
	public static final String SERVER_PATH = "server_path";
	public static final String CLIENT_PATH = "client_path";
	public static final String NAME = "name";
	public static final String DELETED = "deleted";
	public static final String CREATE_TIME = "create_time";

	/**
	 * Projection holding every column parseCursor looks up by name; a query using a narrower list
	 * would leave parseCursor without some of the columns it reads.
	 */
	public static final String[] TABLE_COLUMNS = { ATTACHMENT_ID, NOTE_ID,
			DELETED, SIZE, SERVER_PATH, CLIENT_PATH, CREATE_TIME, NAME };

	/**
	 * Returns null for a null or empty cursor; otherwise reads only the row the cursor is on, so a
	 * caller looping with moveToNext gets one Attachment per row.
	 */
	public static Attachment parseCursor(Cursor cursor) {
		if (cursor == null || cursor.getCount() == 0) {
			Log.w(TAG, "Cann't parse Cursor, bacause cursor is null or empty.");
			return null;
		}
		// A freshly queried cursor sits at position -1, before any row, so it is moved to row 0; a
		// cursor already at, say, row 3 is read at row 3 unchanged.
		if (-1 == cursor.getPosition())
			cursor.moveToFirst();// 从第一个记录开始
		Attachment att = new Attachment();

		att.attachment_id = cursor.getLong(cursor
				.getColumnIndex(AttachmentTable.ATTACHMENT_ID));
		att.note_id = cursor.getLong(cursor
				.getColumnIndex(AttachmentTable.NOTE_ID));
		// Size is stored and read as a float, not an integer.
		att.size = cursor.getFloat(cursor
				.getColumnIndex(AttachmentTable.SIZE));
		att.server_path = cursor.getString(cursor
				.getColumnIndex(AttachmentTable.SERVER_PATH));

		att.client_path = cursor.getString(cursor
				.getColumnIndex(AttachmentTable.CLIENT_PATH));
		att.name = cursor.getString(cursor.getColumnIndex(AttachmentTable.NAME));

		att.deleted = cursor.getInt(cursor
				.getColumnIndex(AttachmentTable.DELETED));

		att.create_time = Utils
				.parseDate(cursor.getString(cursor
						.getColumnIndex(AttachmentTable.CREATE_TIME)));

		return att;
	}

	/**
	 * Produces the same keys and values as makeContentValue, with ismodify stored exactly as
	 * given.
	 */
	public static ContentValues makeContentValueFull(Attachment att,
			int ismodify) {
		ContentValues contentValue = new ContentValues();
		contentValue.put(AttachmentTable.ATTACHMENT_ID, att.attachment_id);
		contentValue.put(AttachmentTable.NOTE_ID, att.note_id);
		contentValue.put(AttachmentTable.SIZE, att.size);
		contentValue.put(AttachmentTable.DELETED, att.deleted);
		contentValue.put(AttachmentTable.SERVER_PATH, att.server_path);
		contentValue.put(AttachmentTable.CLIENT_PATH, att.client_path);
		contentValue.put(AttachmentTable.NAME, att.name);
		contentValue.put(AttachmentTable.CREATE_TIME,
				Utils.formatter(att.create_time));
		contentValue.put(AttachmentTable.CREATE_TIME,
				Utils.formatter(att.create_time));
		contentValue.put("ismodify", ismodify);

		return contentValue;
	}

	public static ContentValues makeContentValue(Attachment att, int ismodify) {
		ContentValues contentValue = new ContentValues();
		contentValue.put(AttachmentTable.ATTACHMENT_ID, att.attachment_id);
		contentValue.put(AttachmentTable.NOTE_ID, att.note_id);
		contentValue.put(AttachmentTable.SIZE, att.size);
		contentValue.put(AttachmentTable.DELETED, att.deleted);
		contentValue.put(AttachmentTable.SERVER_PATH, att.server_path);
		contentValue.put(AttachmentTable.CLIENT_PATH, att.client_path);
		contentValue.put(AttachmentTable.NAME, att.name);

		contentValue.put(AttachmentTable.CREATE_TIME,
				Utils.formatter(att.create_time));
		contentValue.put("ismodify", ismodify);
		return contentValue;
	}

}
