/*
 * Builds ContentValues for the note_revision table, which tracks revision numbers per note. Both
 * builders write only note_id and max_revision, leaving the per-part revision columns and
 * update_time unset.
 */
package com.tallenex.rsync.db.table;

import android.content.ContentValues;

import com.tallenex.rsync.model.NoteRevision;

public class NoteRevisionTable {
	public static final String TABLE_NAME = "note_revision";

	public static String NOTE_ID = "note_id";

	/**
	 * note revision
	 */
	public static String NOTE_REVISION = "note_revision";

	/**
	 * detail revision
	 */
	public static String DETAIL_REVISION = "detail_revision";

	/**
	 * tag revision
	 */
	public static String TAG_REVISION = "tag_revision";

	/**
	 * attachment revision
	 */
	public static String ATT_REVISION = "att_revision";

	/**
	 * resource revision
	 */
	public static String RES_REVISION = "res_revision";

	/**
	 * max revision
	 */
	public static String MAX_REVISION = "max_revision";

	public static String UPDATE_TIME = "update_time";

	public static ContentValues buildContentValue(NoteRevision nr) {
		final ContentValues values = new ContentValues();
		// A null revision returns empty values instead of throwing.
		if (nr != null) {
			values.put(NOTE_ID, nr.getNoteId());
			values.put(MAX_REVISION, nr.getMaxRevision());
		}
		return values;
	}

	public static ContentValues makeContentValue(long noteid) {
		final ContentValues values = new ContentValues();
			values.put(NOTE_ID, noteid);
			// Starts the given note at a max revision of 0.
			values.put(MAX_REVISION, 0);
		return values;
	}

}
