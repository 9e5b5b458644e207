/*
 * Converts rows of the category table to and from objects. cursor2Category reads one row into an
 * rsync model Category, and two builders turn either that model Category or a com.tallenex.data
 * Category into ContentValues that carry an ismodify flag. Column names are private, so other code
 * reaches the table only through TABLE_NAME, TABLE_COLUMNS and these methods. Dates are written
 * with Utils.formatter and read back with Utils.parseDate.
 */
package com.tallenex.rsync.db.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.tallenex.rsync.model.Category;
import com.tallenex.utils.Utils;

public class CategoryTable {
        private static final String TAG="CategoryTable";
	/**
	 * table_name
	 */
	public static final String TABLE_NAME = "category";

	/**
	 * category id
	 */
	private static final String CAT_ID = "cat_id";

	/**
	 * category name
	 */
	private static final String NAME = "name";

	/*
	 * description
	 */
	private static final String DESCRIPTION = "description";
	
	/**
	 * create time
	 */
	private static final String CREATE_TIME = "create_time";

	/**
	 * update time
	 */
	private static final String UPDATE_TIME = "update_time";

	private static final String USER_ID = "user_id";

	private static final String PARENT_ID = "parent_id";

	private static final String PRIVACY = "privacy";

	private static final String DELETED = "deleted";

	private static final String REVISION = "revision";

	/**
	 * All ten table columns in declaration order. ismodify is written by the builders but is not
	 * listed here, so a query that uses this array as its projection does not return it.
	 */
	public static final String[] TABLE_COLUMNS = new String[] { CAT_ID, NAME,
			DESCRIPTION, CREATE_TIME, UPDATE_TIME, USER_ID, PARENT_ID,
			PRIVACY, DELETED, REVISION };

        /**
         * Cursor to Category
         * 
         * @param cursor
         * @return Category object,or null when cursor is Empty
         */
        public static Category cursor2Category(Cursor cursor) {
                final Category cat;
                // A null or empty cursor logs a warning and yields null, so callers must
                // null-check the result.
                if (cursor == null || cursor.getCount() == 0) {
                        Log.w(TAG, "Cann't parse Cursor, bacause cursor is null or empty.");
                        cat = null;
                } else {
                        // Position -1 means the cursor was never moved, so it is put on the first
                        // row. Otherwise the row the caller already selected is read, which lets a
                        // loop over moveToNext reuse this method.
                        if (-1 == cursor.getPosition()) {
                                cursor.moveToFirst();
                        }
                        cat = new Category();
                        cat.setCatId(cursor.getLong(cursor.getColumnIndex(CAT_ID)));
                        cat.setName(cursor.getString(cursor.getColumnIndex(NAME)));
                        cat.setDescription(cursor.getString(cursor
                                        .getColumnIndex(DESCRIPTION)));
                        cat.setCreateTime(Utils.parseDate(cursor.getString(cursor
                                        .getColumnIndex(CREATE_TIME))));
                        cat.setUpdateTime(Utils.parseDate(cursor.getString(cursor
                                        .getColumnIndex(UPDATE_TIME))));
                        // user_id, privacy, deleted and revision are read as int, while cat_id and
                        // parent_id are read as long.
                        cat.setUserId(cursor.getInt(cursor.getColumnIndex(USER_ID)));
                        cat.setParentId(cursor.getLong(cursor.getColumnIndex(PARENT_ID)));
                        cat.setPrivacy(cursor.getInt(cursor.getColumnIndex(PRIVACY)));
                        cat.setDeleted(cursor.getInt(cursor.getColumnIndex(DELETED)));
                        cat.setRevision(cursor.getInt(cursor.getColumnIndex(REVISION)));
                }
                return cat;
        }

        /**
         * put category Attr to ContentValue
         * 
         * @param cat
         * @param ismodify
         * @return
         */
        public static ContentValues makeContentValue(Category cat, int ismodify) {
                final ContentValues contentValue = new ContentValues();
                // A null category returns an empty ContentValues rather than throwing.
                if (cat != null) {
                        contentValue.put(CAT_ID, cat.getCatId());
                        contentValue.put(NAME , cat.getName());
                        contentValue.put(DESCRIPTION, cat.getDescription());
                        contentValue.put(CREATE_TIME, Utils.formatter(cat.getCreateTime()));
                        contentValue.put(UPDATE_TIME, Utils.formatter(cat.getUpdateTime()));
                        contentValue.put(USER_ID, cat.getUserId());
                        contentValue.put(PARENT_ID, cat.getParentId());
                        contentValue.put(PRIVACY, cat.getPrivacy());
                        contentValue.put(DELETED, cat.getDeleted());
                        contentValue.put(REVISION, cat.getRevision());
                        // ismodify is written under a literal column name rather than a constant,
                        // and the caller chooses its value.
                        contentValue.put("ismodify", ismodify);
                }
                return contentValue;
        }
        
        /**
         * put category Attr to ContentValues
         * 
         * @param cat
         * @param ismodify
         * @return
         */
        public static ContentValues makeContentValues(com.tallenex.data.Category cat,int ismodify) {
                final ContentValues contentValue = new ContentValues();
                if (cat != null) {
                        // Maps the com.tallenex.data Category through its underscore getters, one
                        // field per column except revision.
                        contentValue.put(CAT_ID, cat.getCat_id());
                        contentValue.put(NAME, cat.getName());
                        contentValue.put(DESCRIPTION, cat.getDescription());
                        contentValue.put(CREATE_TIME, Utils.formatter(cat.getCreate_time()));
                        contentValue.put(UPDATE_TIME, Utils.formatter(cat.getUpdate_time()));
                        contentValue.put(USER_ID, cat.getUser_id());
                        contentValue.put(PARENT_ID, cat.getParent_id());
                        contentValue.put(PRIVACY, cat.getPrivacy());
                        contentValue.put(DELETED, cat.getDeleted());
                        // Revision is stored as an empty string rather than a value taken from the
                        // source category.
                        contentValue.put(REVISION,"");
                        contentValue.put("ismodify", ismodify);
                }
                return contentValue;
        }
	
	
}
