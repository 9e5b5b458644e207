/*
 * Maps rows of the resource table, which holds per-note file records, to and from Resource
 * objects. cursor2Resource reads the cursor's current row, and makeContentValue builds
 * ContentValues for writing. Dates pass through Utils.parseDate on reading and Utils.formatter on
 * writing.
 */
package com.tallenex.rsync.db.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.tallenex.rsync.model.Resource;
import com.tallenex.utils.Utils;

public class ResourceTable {
	public static final String TAG = "ResourceTable";
	
	public static final String TABLE_NAME = "resource";
	// NoteId
	public static final String NOTE_ID = "note_id";
	// 资源名
	public static final String NAME = "name";
	// 资源服务器存放路径
	public static final String SERVER_PATH = "server_path";
	// 资源客户端存放路径
	public static final String CLIENT_PATH = "client_path";
	// 资源大小
	public static final String SIZE = "size";
	// 创建时间
	public static final String CREATE_TIME = "create_time";
	// 修订版本
	public static final String REVISION = "revision";
	
	/**
	 * Lists the columns in table order for use as a query projection; it covers every column
	 * cursor2Resource reads.
	 */
	public static final String[] TABLE_COLUMNS = {NOTE_ID,NAME,SERVER_PATH,CLIENT_PATH,SIZE,CREATE_TIME,REVISION};
	
	/**
	 * Returns null and logs a warning on a null or empty cursor. A cursor still before its first
	 * row is moved to it; otherwise the current row is read. Revision is not read back.
	 */
	public static Resource cursor2Resource(Cursor cursor) {
		Resource resource = null;

		if (cursor == null || cursor.getCount() == 0) {
			Log.w(TAG, "Cann't parse Cursor, bacause cursor is null or empty.");

			return resource;
		}

		if (-1 == cursor.getPosition()) {
			cursor.moveToFirst();
		}

		resource = new Resource();
		resource.setNoteId(cursor.getLong(cursor.getColumnIndex(NOTE_ID)));
		resource.setName(cursor.getString(cursor.getColumnIndex(NAME)));
		resource.setServerPath(cursor.getString(cursor.getColumnIndex(SERVER_PATH)));
		resource.setClientPath(cursor.getString(cursor.getColumnIndex(CLIENT_PATH)));
		// Size is read as a float.
		resource.setSize(cursor.getFloat(cursor.getColumnIndex(SIZE)));
		resource.setCreateTime(Utils.parseDate(cursor.getString(cursor.getColumnIndex(CREATE_TIME))));

		return resource;
	}
	
	/**
	 * A null resource gives an empty ContentValues instead of an exception, and that result has no
	 * ismodify entry either.
	 */
	public static ContentValues makeContentValue(Resource resource,int ismodify) {
		ContentValues values = new ContentValues();
		if(resource != null){
			values.put(NOTE_ID, resource.getNoteId());
			values.put(NAME, resource.getName());
			values.put(SERVER_PATH, resource.getServerPath());
			values.put(CLIENT_PATH, resource.getClientPath());
			values.put(SIZE, resource.getSize());
			values.put(CREATE_TIME, Utils.formatter(resource.getCreateTime()));
			values.put(REVISION, resource.getRevision());
			values.put("ismodify", ismodify);
		}
		return values;
	}

}
