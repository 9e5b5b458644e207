/*
 * Maps rows of the note table to and from objects, using column-name constants that both reading
 * and writing share. Two readers fill a com.tallenex.rsync.model.Note from the cursor's current
 * row. Two writers turn either of two note types into ContentValues for an insert or update.
 * Readers look up every column by name, so the cursor passed in must include each column a reader
 * asks for. Dates are stored as strings, going in through Utils.parseDate and out through
 * Utils.formatter, and both writers add an ismodify entry whose value the caller chooses.
 */
package com.tallenex.rsync.db.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.tallenex.rsync.model.Note;
import com.tallenex.utils.Utils;

/**
 * Holds only static members and is used without creating an instance.
 */
public class NoteTable {
	/**
	 * Log tag for the warnings the readers emit when given a null or empty cursor.
	 */
	private static final String TAG = "NoteTable";
	/**
	 * Table name; the constants below are its column names and serve as keys for both reading and
	 * writing.
	 */
	public static final String TABLE_NAME = "note";
	public static final String NOTE_ID = "note_id";
	public static final String TITLE = "title";
	public static final String DESCRIPTION = "description";
	public static final String CONTENT = "content";
	public static final String TYPE = "type";
	public static final String SOURCE = "source";
	public static final String SOURCE_PROGRAM = "source_program";
	public static final String SIZE = "size";
	public static final String SERVER_PATH = "server_path";
	public static final String URL = "url";
	public static final String THUMBNAIL = "thumbnail";
	public static final String HAS_VOICE = "has_voice";
	public static final String HAS_PICTURE = "has_picture";
	public static final String HAS_ENCRYPT = "has_encrypt";
	public static final String HAS_ATTACHMENT = "has_attachment";
	public static final String PRIVACY = "privacy";
	public static final String DELETED = "deleted";
	public static final String SYNC_TIME = "sync_time";
	public static final String VIEW_COUNT = "view_count";
	public static final String LIKE_COUNT = "like_count";
	public static final String COMMENT_COUNT = "comment_count";
	public static final String COLLECT_COUNT = "collect_count";
	public static final String SHARE_COUNT = "share_count";
	public static final String TAG_COUNT = "tag_count";
	public static final String ATTACHMENT_COUNT = "attachment_count";
	/**
	 * These two constant names drop the create_ prefix that the column names keep.
	 */
	public static final String GPS_X = "create_gps_x";
	public static final String GPS_Y = "create_gps_y";
	public static final String CREATE_TIME = "create_time";
	public static final String UPDATE_TIME = "update_time";
	public static final String CREATE_TYPE = "create_type";
	public static final String SOURCE_URL = "source_url";
	public static final String USER_ID = "user_id";
	public static final String CATEGORY_ID = "category_id";
	public static final String REVISION = "revision";
	
	/**
	 * Builds one Note from the cursor's current row without the content blob. It returns null and
	 * logs a warning if the cursor is null or has no rows, and it moves the cursor only in the
	 * before-first case.
	 */
	public static Note cursor2Note(Cursor cursor) {
		Note note = null;

		if (cursor == null || cursor.getCount() == 0) {
			Log.w(TAG, "Cann't parse Cursor, bacause cursor is null or empty.");

			return note;
		}

		// Position -1 is the before-first state a fresh query cursor starts in, so moving to the
		// first row lets a caller pass a new cursor directly. A caller looping with moveToNext
		// keeps its current row, because any other position is read as is.
		if (-1 == cursor.getPosition()) {
			cursor.moveToFirst();
		}

	   note = new Note();
	   // getColumnIndex returns -1 for a column the cursor lacks, so the query's projection must
	   // contain every column read below.
	   note.setNoteId(cursor.getLong(cursor.getColumnIndex(NOTE_ID)));
	   note.setTitle(cursor.getString(cursor.getColumnIndex(TITLE)));
	   note.setDescription(cursor.getString(cursor.getColumnIndex(DESCRIPTION)));
	   note.setType(cursor.getInt(cursor.getColumnIndex(TYPE)));
	   note.setSource(cursor.getString(cursor.getColumnIndex(SOURCE)));
	   note.setSourceProgram(cursor.getString(cursor.getColumnIndex(SOURCE_PROGRAM)));
	   note.setSize(cursor.getInt(cursor.getColumnIndex(SIZE)));
	   note.setServerPath(cursor.getString(cursor.getColumnIndex(SERVER_PATH)));
	   note.setUrl(cursor.getString(cursor.getColumnIndex(URL)));
	   // Stored flags map nonzero to true: a stored 1 or 2 gives true, while 0 gives false.
	   note.setHasVoice(cursor.getShort(cursor.getColumnIndex(HAS_VOICE)) == 0 ? false : true);
	   note.setHasPicture(cursor.getShort(cursor.getColumnIndex(HAS_PICTURE)) == 0 ? false : true);
	   note.setHasEncrypt(cursor.getShort(cursor.getColumnIndex(HAS_ENCRYPT)) == 0 ? false : true);
	   note.setHasAttachment(cursor.getShort(cursor.getColumnIndex(HAS_ATTACHMENT)) == 0 ? false : true);
	   note.setPrivacy(cursor.getInt(cursor.getColumnIndex(PRIVACY)));
	   note.setDeleted(cursor.getInt(cursor.getColumnIndex(DELETED)));
	   // The three dates are stored as text and converted by Utils.parseDate, so what an empty or
	   // null string yields depends on that helper.
	   note.setSyncTime(Utils.parseDate(cursor.getString(cursor.getColumnIndex(SYNC_TIME))));
	   note.setViewCount(cursor.getInt(cursor.getColumnIndex(VIEW_COUNT)));
	   note.setLikeCount(cursor.getInt(cursor.getColumnIndex(LIKE_COUNT)));
	   note.setCommentCount(cursor.getInt(cursor.getColumnIndex(COMMENT_COUNT)));
	   note.setCollectCount(cursor.getInt(cursor.getColumnIndex(COLLECT_COUNT)));
	   note.setShareCount(cursor.getInt(cursor.getColumnIndex(SHARE_COUNT)));
	   note.setTagCount(cursor.getInt(cursor.getColumnIndex(TAG_COUNT)));
	   note.setAttachmentCount(cursor.getInt(cursor.getColumnIndex(ATTACHMENT_COUNT)));
	   note.setCreateGpsX(cursor.getString(cursor.getColumnIndex(GPS_X)));
	   note.setCreateGpsY(cursor.getString(cursor.getColumnIndex(GPS_Y)));

	   note.setCreateTime(Utils.parseDate(cursor.getString(cursor.getColumnIndex(CREATE_TIME))));
	   note.setUpdateTime(Utils.parseDate(cursor.getString(cursor.getColumnIndex(UPDATE_TIME))));
	   note.setCreateType(cursor.getInt(cursor.getColumnIndex(CREATE_TYPE)));
	   note.setSourceUrl(cursor.getString(cursor.getColumnIndex(SOURCE_URL)));
	   note.setUserId(cursor.getInt(cursor.getColumnIndex(USER_ID)));
	   note.setCategoryId(cursor.getLong(cursor.getColumnIndex(CATEGORY_ID)));
	   // This reader keeps the stored revision, unlike cursor2Notes.
	   note.setRevision(cursor.getInt(cursor.getColumnIndex(REVISION)));
		return note;
	}
	
	/**
	 * Uses the same row mapping, null/empty handling and first-row move as cursor2Note. It also
	 * reads the content column as a byte array, and it sets revision to 0 instead of reading it.
	 */
	public static Note cursor2Notes(Cursor cursor) {
		Note note = null;

		if (cursor == null || cursor.getCount() == 0) {
			Log.w(TAG, "Cann't parse Cursor, bacause cursor is null or empty.");

			return note;
		}

		if (-1 == cursor.getPosition()) {
			cursor.moveToFirst();
		}

	   note = new Note();
	   note.setNoteId(cursor.getLong(cursor.getColumnIndex(NOTE_ID)));
	   note.setTitle(cursor.getString(cursor.getColumnIndex(TITLE)));
	   note.setDescription(cursor.getString(cursor.getColumnIndex(DESCRIPTION)));
	   // getBlob returns the raw bytes of the content column.
	   note.setContent(cursor.getBlob(cursor.getColumnIndex(CONTENT)));
	   note.setType(cursor.getInt(cursor.getColumnIndex(TYPE)));
	   note.setSource(cursor.getString(cursor.getColumnIndex(SOURCE)));
	   note.setSourceProgram(cursor.getString(cursor.getColumnIndex(SOURCE_PROGRAM)));
	   note.setSize(cursor.getInt(cursor.getColumnIndex(SIZE)));
	   note.setServerPath(cursor.getString(cursor.getColumnIndex(SERVER_PATH)));
	   note.setUrl(cursor.getString(cursor.getColumnIndex(URL)));
	   note.setHasVoice(cursor.getShort(cursor.getColumnIndex(HAS_VOICE)) == 0 ? false : true);
	   note.setHasPicture(cursor.getShort(cursor.getColumnIndex(HAS_PICTURE)) == 0 ? false : true);
	   note.setHasEncrypt(cursor.getShort(cursor.getColumnIndex(HAS_ENCRYPT)) == 0 ? false : true);
	   note.setHasAttachment(cursor.getShort(cursor.getColumnIndex(HAS_ATTACHMENT)) == 0 ? false : true);
	   note.setPrivacy(cursor.getInt(cursor.getColumnIndex(PRIVACY)));
	   note.setDeleted(cursor.getInt(cursor.getColumnIndex(DELETED)));
	   note.setSyncTime(Utils.parseDate(cursor.getString(cursor.getColumnIndex(SYNC_TIME))));
	   note.setViewCount(cursor.getInt(cursor.getColumnIndex(VIEW_COUNT)));
	   note.setLikeCount(cursor.getInt(cursor.getColumnIndex(LIKE_COUNT)));
	   note.setCommentCount(cursor.getInt(cursor.getColumnIndex(COMMENT_COUNT)));
	   note.setCollectCount(cursor.getInt(cursor.getColumnIndex(COLLECT_COUNT)));
	   note.setShareCount(cursor.getInt(cursor.getColumnIndex(SHARE_COUNT)));
	   note.setTagCount(cursor.getInt(cursor.getColumnIndex(TAG_COUNT)));
	   note.setAttachmentCount(cursor.getInt(cursor.getColumnIndex(ATTACHMENT_COUNT)));
	   note.setCreateGpsX(cursor.getString(cursor.getColumnIndex(GPS_X)));
	   note.setCreateGpsY(cursor.getString(cursor.getColumnIndex(GPS_Y)));
	   note.setCreateTime(Utils.parseDate(cursor.getString(cursor.getColumnIndex(CREATE_TIME))));
	   note.setUpdateTime(Utils.parseDate(cursor.getString(cursor.getColumnIndex(UPDATE_TIME))));
	   note.setCreateType(cursor.getInt(cursor.getColumnIndex(CREATE_TYPE)));
	   note.setSourceUrl(cursor.getString(cursor.getColumnIndex(SOURCE_URL)));
	   note.setUserId(cursor.getInt(cursor.getColumnIndex(USER_ID)));
	   note.setCategoryId(cursor.getLong(cursor.getColumnIndex(CATEGORY_ID)));
	   // Revision is fixed at 0 here, whatever the row holds.
	   note.setRevision(0);
		return note;
	}
	
	/**
	 * Copies a com.tallenex.rsync.model.Note into ContentValues keyed by the column constants, for
	 * an insert or update. It writes thumbnail, which neither reader reads back, and it leaves
	 * content out. The note must be non-null.
	 */
	public static ContentValues makeContentValue(Note note,int ismodify) {
		ContentValues values = new ContentValues();
		values.put(NOTE_ID, note.getNoteId());
		values.put(TITLE, note.getTitle());
		values.put(DESCRIPTION, note.getDescription());
		values.put(TYPE, note.getType());
		values.put(SOURCE, note.getSource());
		values.put(SOURCE_PROGRAM, note.getSourceProgram());
		values.put(SIZE, note.getSize());
		values.put(SERVER_PATH, note.getServerPath());
		values.put(URL, note.getUrl());
		values.put(THUMBNAIL, note.getThumbnail());
		values.put(HAS_VOICE, note.getHasVoice());
		values.put(HAS_PICTURE, note.getHasPicture());
		values.put(HAS_ENCRYPT, note.getHasEncrypt());
		values.put(HAS_ATTACHMENT, note.getHasAttachment());
		values.put(PRIVACY, note.getPrivacy());
		values.put(DELETED, note.getDeleted());
		// Dates are written as strings from Utils.formatter, the counterpart of the parseDate
		// calls in the readers.
		values.put(SYNC_TIME, Utils.formatter(note.getSyncTime()));
		values.put(VIEW_COUNT, note.getViewCount());
		values.put(LIKE_COUNT, note.getLikeCount());
		values.put(COMMENT_COUNT, note.getCommentCount());
		values.put(COLLECT_COUNT, note.getCollectCount());
		values.put(SHARE_COUNT, note.getShareCount());
		values.put(TAG_COUNT, note.getTagCount());
		values.put(ATTACHMENT_COUNT, note.getAttachmentCount());
		values.put(GPS_X, note.getCreateGpsX());
		values.put(GPS_Y, note.getCreateGpsY());
		values.put(CREATE_TYPE, note.getCreateType());
		values.put(USER_ID, note.getUserId());
		values.put(CATEGORY_ID, note.getCategoryId());
		values.put(SOURCE_URL, note.getSourceUrl());
		values.put(CREATE_TIME, Utils.formatter(note.getCreateTime()));
		values.put(UPDATE_TIME, Utils.formatter(note.getUpdateTime()));
		values.put(REVISION, note.getRevision());
		// The ismodify key is a literal that is not among the column constants, and the caller's
		// value is stored as is. The table needs a column with that name for the write to succeed.
		values.put("ismodify", ismodify);
		return values;
	}
	
/**
 * Applies the same mapping to the com.tallenex.data.Note type, whose getters use underscore names.
 * Unlike makeContentValue it includes the content column, and it writes an empty string for
 * revision instead of a value from the note.
 */
public static ContentValues makeContentValues(com.tallenex.data.Note note,int ismodify) {
		
		ContentValues values = new ContentValues();
		values.put(NOTE_ID, note.getNote_id());
		values.put(TITLE, note.getTitle());
		values.put(DESCRIPTION, note.getDescription());
		values.put(CONTENT, note.getContent());
		values.put(TYPE, note.getType());
		values.put(SOURCE, note.getSource());
		values.put(SOURCE_PROGRAM, note.getSource_program());
		values.put(SIZE, note.getSize());
		values.put(SERVER_PATH, note.getServer_path());
		values.put(URL, note.getUrl());
		values.put(THUMBNAIL, note.getThumbnail());
		// The four flags are read straight from the note's public fields rather than through
		// getters.
		values.put(HAS_VOICE, note.has_voice);
		values.put(HAS_PICTURE, note.has_picture);
		values.put(HAS_ENCRYPT, note.has_encrypt);
		values.put(HAS_ATTACHMENT, note.has_attachment);
		values.put(PRIVACY, note.getPrivacy());
		values.put(DELETED, note.getDeleted());
		values.put(SYNC_TIME, Utils.formatter(note.getSync_time()));
		values.put(VIEW_COUNT, note.getView_count());
		values.put(LIKE_COUNT, note.getLike_count());
		values.put(COMMENT_COUNT, note.getComment_count());
		values.put(COLLECT_COUNT, note.getCollect_count());
		values.put(SHARE_COUNT, note.getShare_count());
		values.put(TAG_COUNT, note.getTag_count());
		values.put(ATTACHMENT_COUNT, note.getAttachment_count());
		values.put(GPS_X, note.getGps_x());
		values.put(GPS_Y, note.getGps_y());
		values.put(CREATE_TIME, Utils.formatter(note.getCreate_time()));
		values.put(UPDATE_TIME, Utils.formatter(note.getUpdate_time()));
		values.put(CREATE_TYPE, note.getCreate_type());
		values.put(SOURCE_URL, note.getSource_url());
		values.put(USER_ID, note.getUser_id());
		values.put(CATEGORY_ID, note.getCategory_id());
		// Revision is always written as an empty string here and is not taken from the note.
		values.put(REVISION, "");
		values.put("ismodify", ismodify);
		return values;
	}
}
