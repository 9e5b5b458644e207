/*
 * Converts rows of the note_detail table, which holds a note's content as a blob together with its
 * revision and times. cursor2NoteDetail reads one row into a NoteDetail. One builder writes a
 * NoteDetail with an ismodify flag the caller chooses; the other writes the same columns from a
 * Note and always marks the row modified.
 */
package com.tallenex.rsync.db.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.tallenex.rsync.model.Note;
import com.tallenex.rsync.model.NoteDetail;
import com.tallenex.utils.Utils;

/**
 * note detail table
 * 
 */
public class NoteDetailTable {
        private static final String TAG="NoteDetailTable";
	/**
	 * NoteDetail table_name
	 */
	public static String TABLE_NAME = "note_detail";

	/**
	 * note id
	 */
	private static String NOTE_ID = "note_id";

	/**
	 * create time
	 */
	private static String CREATE_TIME = "create_time";

	/**
	 * last update time
	 */
	private static String UPDATE_TIME = "update_time";

	/**
	 * md5
	 */
	private static String MD5 = "md5";

	/**
	 * note content
	 */
	private static String CONTENT = "content";

	/**
	 * revision
	 */
	private static String REVISION = "revision";

	/**
	 * Cursor to NoteDetail
	 * 
	 * @param cursor
	 * @return NoteDetail object,or null when cursor is Empty
	 */
	public static NoteDetail cursor2NoteDetail(Cursor cursor) {
		final NoteDetail noteDetail;
		if (cursor == null || cursor.getCount() == 0) {
			Log.w(TAG, "Cann't parse Cursor, bacause cursor is null or empty.");
			noteDetail = null;
		} else {
			// Moves to the first row only while the cursor is still before it, so a caller that
			// already positioned the cursor gets that row.
			if (-1 == cursor.getPosition()) {
				cursor.moveToFirst();
			}
			noteDetail = new NoteDetail();
			noteDetail.setNoteId(cursor.getLong(cursor.getColumnIndex(NOTE_ID)));
			// Content is read as raw bytes, and no decoding happens here.
			noteDetail.setContent(cursor.getBlob(cursor.getColumnIndex(CONTENT)));
			noteDetail.setRevision(cursor.getInt(cursor.getColumnIndex(REVISION)));
			noteDetail.setCreateTime(Utils.parseDate(cursor.getString(cursor.getColumnIndex(CREATE_TIME))));
			noteDetail.setUpdateTime(Utils.parseDate(cursor.getString(cursor.getColumnIndex(UPDATE_TIME))));
		}
		return noteDetail;
	}
	
	/**
	 * put NoteDetail Attr to ContentValues
	 * 
	 * @param noteDetail
	 * @param isModify
	 * @return
	 */
	public static ContentValues makeContentValue(NoteDetail noteDetail,
			int isModify) {
		final ContentValues values = new ContentValues();
		if (noteDetail != null) {
			values.put(NOTE_ID, noteDetail.getNoteId());
			values.put(CONTENT, noteDetail.getContent());
			values.put(REVISION, noteDetail.getRevision());
			// Each time is put only when it is set, so on an update an absent key leaves the
			// stored time unchanged. Times are written with toString() rather than
			// Utils.formatter.
			if (noteDetail.getCreateTime() != null) {
				values.put(CREATE_TIME, noteDetail.getCreateTime().toString());
			}
			if (noteDetail.getUpdateTime() != null) {
				values.put(UPDATE_TIME, noteDetail.getUpdateTime().toString());
			}
			values.put("ismodify", isModify);
		}
		return values;
	}
	
        /**
         * put notedetail Attr to ContentValues
         * 
         * @param note
         * @return
         */
        public static ContentValues makeContentValue(Note note) {
                final ContentValues values = new ContentValues();
                // Requires a non-null note: unlike the NoteDetail overload, there is no null
                // check.
                values.put(NOTE_ID, note.getNoteId());
                values.put(CONTENT, note.getContent());
                values.put(REVISION, note.getRevision());
                if (note.getCreateTime()!=null) {
                        values.put(CREATE_TIME, note.getCreateTime().toString());
                }
                if (note.getUpdateTime()!=null) {
                        values.put(UPDATE_TIME,  note.getUpdateTime().toString());
                }
                // ismodify is fixed at 1 for every note passed through this overload.
                values.put("ismodify", 1);
                return values;
        }
}
