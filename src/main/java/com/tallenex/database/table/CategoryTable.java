/*
 * Converts between rows of the category table and Category objects. parseCursor fills one Category
 * from the current cursor row, and makeContentValue builds the values for writing one back,
 * including a caller-given ismodify entry that parseCursor does not read. Both timestamps pass
 * through Utils as text: formatter when writing, parseDate when reading.
 */
package com.tallenex.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.tallenex.data.Category;
import com.tallenex.utils.Utils;

public class CategoryTable  {
	private static final String TAG = "CategoryTable";

	public static final String TABLE_NAME = "category";
	public static final String CAT_ID = "cat_id";
	public static final String NAME = "name";
	public static final String DELETED = "deleted";
	public static final String DESCRIPTION = "description";
	public static final String PRIVACY = "privacy";
	public static final String CREATE_TIME = "create_time";
	public static final String UPDATE_TIME = "update_time";
	public static final String USER_ID = "user_id";
	public static final String PARENT_ID = "parent_id";
	public static final String[] TABLE_COLUMNS = { CAT_ID, NAME, DELETED,
			DESCRIPTION, PRIVACY, CREATE_TIME, UPDATE_TIME, USER_ID, PARENT_ID };

	/**
	 * Returns null for a null or zero-row cursor; otherwise builds one Category from the current
	 * row, so it can be called once per step of a loop over the cursor.
	 */
	public static Category parseCursor(Cursor cursor) {
		if (cursor == null || cursor.getCount() == 0) {
			Log.w(TAG, "Cann't parse Cursor, bacause cursor is null or empty.");
			return null;
		}
		// Only a cursor still before its first row is moved; one already positioned is read where
		// it stands.
		if (-1 == cursor.getPosition()) {
			cursor.moveToFirst();
		}
		Category cat = new Category();
		cat.cat_id = cursor.getLong(cursor.getColumnIndex(CAT_ID));
		cat.privacy = cursor.getInt(cursor.getColumnIndex(PRIVACY));
		cat.user_id = cursor.getInt(cursor.getColumnIndex(USER_ID));
		cat.parent_id = cursor.getLong(cursor.getColumnIndex(PARENT_ID));
		cat.deleted = cursor.getInt(cursor.getColumnIndex(DELETED));

		cat.name = cursor.getString(cursor.getColumnIndex(NAME));
		cat.description = cursor.getString(cursor.getColumnIndex(DESCRIPTION));
		cat.create_time = Utils.parseDate(cursor.getString(cursor
				.getColumnIndex(CREATE_TIME)));
		cat.update_time = Utils.parseDate(cursor.getString(cursor
				.getColumnIndex(UPDATE_TIME)));

		return cat;
	}
	public static ContentValues makeContentValue(Category cat, int ismodify) {
		ContentValues contentValue = new ContentValues();
		contentValue.put(CategoryTable.CAT_ID, cat.cat_id);
		contentValue.put(CategoryTable.PRIVACY, cat.privacy);
		contentValue.put(CategoryTable.USER_ID, cat.user_id);
		contentValue.put(CategoryTable.DELETED, cat.deleted);
		contentValue.put(CategoryTable.PARENT_ID, cat.parent_id);
		contentValue.put(CategoryTable.NAME, cat.name);
		contentValue.put(CategoryTable.DESCRIPTION, cat.description);

		contentValue.put(CategoryTable.CREATE_TIME,
				Utils.formatter(cat.create_time));
		contentValue.put(CategoryTable.UPDATE_TIME,
				Utils.formatter(cat.update_time));
		// ismodify is a literal key outside TABLE_COLUMNS, so it is written with the row but never
		// read back into a Category.
		contentValue.put("ismodify", ismodify);
		return contentValue;
	}

}
