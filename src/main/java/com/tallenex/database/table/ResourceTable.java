/*
 * Converts between rows of the resource table, each tied to a note through note_id, and Resource
 * objects. parseCursor reads the six columns of the current row, and makeContentValue builds the
 * matching ContentValues plus the caller's ismodify flag.
 */
package com.tallenex.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.tallenex.data.Resource;
import com.tallenex.utils.Utils;

/**
 * ResourceTable, parses cursors of the resource table and builds its
 * ContentValues
 * 
 */
public class ResourceTable {

	public static final String TAG = "ResourceTable";

	public static final String TABLE_NAME = "resource";

	public static final String NOTE_ID = "note_id";
	public static final String NAME = "name";
	public static final String SERVER_PATH = "server_path";
	public static final String CLIENT_PATH = "client_path";
	public static final String SIZE = "size";
	public static final String CREATE_TIME = "create_time";	

	/**
	 * Projection holding every column parseCursor reads, so it suits queries whose rows go through
	 * that method.
	 */
	public static final String[] TABLE_COLUMNS = new String[] { 
		NOTE_ID, NAME, SERVER_PATH,CLIENT_PATH, SIZE, CREATE_TIME 
	};

	/**
	 * convert cursor to Resource object
	 * 
	 * @param cursor
	 * @return
	 */
	public static Resource parseCursor(Cursor cursor) {
		// Null is returned with a warning only for a null or empty cursor; an unpositioned cursor
		// is moved to its first row, otherwise the current row is read.
		Resource resource = null;

		if (null != cursor && 0 != cursor.getCount()) {

			if (-1 == cursor.getPosition()) {
				cursor.moveToFirst();
			}

			resource = new Resource();

			resource.note_id = cursor.getLong(cursor.getColumnIndex(NOTE_ID));
			resource.name = cursor.getString(cursor.getColumnIndex(NAME));
			resource.server_path = cursor.getString(cursor.getColumnIndex(SERVER_PATH));
			resource.client_path = cursor.getString(cursor.getColumnIndex(CLIENT_PATH));
			resource.size = cursor.getInt(cursor.getColumnIndex(SIZE));
			resource.create_time = Utils.parseDate(cursor.getString(cursor
					.getColumnIndex(CREATE_TIME)));

		} else {
			Log.w(TAG, "Cann't parse Cursor, bacause cursor is null or empty.");
		}

		return resource;
	}

	/**
	 * convert Resource object to ContentValues
	 * 
	 * @param resource
	 * @return
	 */
	public static ContentValues makeContentValue(Resource resource,int ismodify) {
		ContentValues values = new ContentValues();
		values.put(NOTE_ID, resource.note_id);
		values.put(NAME, resource.name);
		values.put(SERVER_PATH, resource.server_path);
		values.put(CLIENT_PATH, resource.client_path);
		// Size is put as a Float built from the field, while parseCursor reads the column back
		// with getInt.
		values.put(SIZE, Float.valueOf(resource.size));
		values.put(CREATE_TIME, Utils.formatter(resource.create_time));
		// ismodify is written as an extra column outside TABLE_COLUMNS, taking whatever flag the
		// caller supplies.
		values.put("ismodify", ismodify);
		return values;
	}
}
