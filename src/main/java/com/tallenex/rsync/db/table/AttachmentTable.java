/*
 * Converts rows of the attachment table to and from objects. cursor2Attachment builds an rsync
 * model Attachment from the current cursor row. Two builders turn either the com.tallenex.data
 * Attachment or the model Attachment into ContentValues for insert or update. Dates are written
 * with Utils.formatter and read back with Utils.parseDate, and each builder also writes an
 * ismodify column whose value the caller passes in.
 */
package com.tallenex.rsync.db.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.tallenex.rsync.model.Attachment;
import com.tallenex.utils.Utils;

public class AttachmentTable {
	private static final String TAG = "AttachmentTable";
	/**
	 * table name
	 */
	public static final String TABLE_NAME = "attachment";

	/**
	 * attachment id
	 */
	public static final String ATTACHMENT_ID = "attachment_id";

	/**
	 * note id
	 */
	public static final String NOTE_ID = "note_id";

	/*
	 * deleted flag
	 */
	public static final String DELETED = "deleted";

	/**
	 * file size
	 */
	public static final String SIZE = "size";

	/**
	 * server path
	 */
	public static final String SERVER_PATH = "server_path";

	/**
	 * client path
	 */
	public static final String CLIENT_PATH = "client_path";

	/**
	 * create time
	 */
	public static final String CREATE_TIME = "create_time";

	/**
	 * file name
	 */
	public static final String NAME = "name";

	/**
	 * revision
	 */
	public static final String REVISION = "revision";

	public static final String UPDATE_TIME = "update_time";

	/**
	 * Nine columns in the order the constants are declared; update_time and ismodify are not in
	 * this array, so a query that uses only this array as its projection returns neither.
	 */
	public static final String[] TABLE_COLUMNS = new String[] { ATTACHMENT_ID,
			NOTE_ID, DELETED, SIZE, SERVER_PATH, CLIENT_PATH, CREATE_TIME,
			NAME, REVISION };

	/**
	 * Cursor to Attachment
	 * 
	 * @param cursor
	 * @return Attachment object,or null when cursor is Empty
	 */
	public static Attachment cursor2Attachment(Cursor cursor) {
		final Attachment att;
		// A null or zero-row cursor logs a warning and yields null instead of throwing, so callers
		// must null-check the result.
		if (cursor == null || cursor.getCount() == 0) {
			Log.w(TAG, "Cann't parse Cursor, bacause cursor is null or empty.");
			att = null;
		} else {
			// A cursor that has never been moved sits at position -1 and is put on the first row.
			// A cursor the caller already positioned is read at its current row, so a loop over
			// moveToNext can call this once per row.
			if (-1 == cursor.getPosition()) {
				cursor.moveToFirst();
			}
			att = new Attachment();
                        // Columns are looked up by name, so their order in the cursor does not
                        // matter; revision is not read into the object.
                        att.setAttachmentId(cursor.getLong(cursor.getColumnIndex(ATTACHMENT_ID)));
                        att.setNoteId(cursor.getLong(cursor.getColumnIndex(NOTE_ID)));
                        att.setCreateTime(Utils.parseDate(cursor.getString(cursor.getColumnIndex(CREATE_TIME))));
                        att.setServerPath(cursor.getString(cursor.getColumnIndex(SERVER_PATH)));
                        att.setClientPath(cursor.getString(cursor.getColumnIndex(CLIENT_PATH)));
                        att.setName(cursor.getString(cursor.getColumnIndex(NAME)));
                        att.setSize(cursor.getFloat(cursor.getColumnIndex(SIZE)));
                        att.setDeleted(cursor.getInt(cursor.getColumnIndex(DELETED)));
                        att.setUpdateTime(Utils.parseDate(cursor.getString(cursor
                                        .getColumnIndex(UPDATE_TIME))));
		}
		return att;
	}

	/**
	 * put Attachment Attr to ContentValues
	 * 
	 * @param att
	 * @param ismodify
	 * @return
	 */
	public static ContentValues makeContentValues(com.tallenex.data.Attachment att,int ismodify) {
		final ContentValues contentValue = new ContentValues();
		// Maps the com.tallenex.data Attachment, whose getters use underscore names, one field per
		// column.
		contentValue.put(ATTACHMENT_ID, att.getAttachment_id());
		contentValue.put(NOTE_ID, att.getNote_id());
		contentValue.put(CREATE_TIME, Utils.formatter(att.getCreate_time()));
		contentValue.put(SERVER_PATH, att.getServer_path());
		contentValue.put(CLIENT_PATH, att.getClient_path());
		contentValue.put(NAME, att.getName());
		contentValue.put(SIZE, att.getSize());
		contentValue.put(DELETED, att.getDeleted());
		contentValue.put(UPDATE_TIME, Utils.formatter(att.getUpdate_time()));
		contentValue.put(REVISION, att.getRevision());
		contentValue.put("ismodify", ismodify);
		return contentValue;
	}
	
	/**
	 * put Attachment Attr to ContentValue
	 * 
	 * @param att
	 * @param ismodify
	 * @return
	 */
	public static ContentValues makeContentValue(Attachment att,int ismodify) {
		final ContentValues contentValue = new ContentValues();
		// Same mapping as makeContentValues, but it reads the camel-case getters of the rsync
		// model Attachment.
		contentValue.put(ATTACHMENT_ID, att.getAttachmentId());
		contentValue.put(NOTE_ID, att.getNoteId());
		contentValue.put(CREATE_TIME, Utils.formatter(att.getCreateTime()));
		contentValue.put(SERVER_PATH, att.getServerPath());
		contentValue.put(CLIENT_PATH, att.getClientPath());
		contentValue.put(NAME, att.getName());
		contentValue.put(SIZE, att.getSize());
		contentValue.put(DELETED, att.getDeleted());
		contentValue.put(CREATE_TIME, Utils.formatter(att.getUpdateTime()));
		contentValue.put(REVISION, att.getRevision());
		contentValue.put("ismodify", ismodify);
		return contentValue;
	}
}
