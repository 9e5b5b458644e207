/*
 * Stores a notes application's data in one SQLite file: notes, note bodies, tags, categories,
 * attachments, resources, comments, messages, users, sync rows, collected notes and shared notes.
 * A lazily created singleton opens the file once, and nearly every public method is synchronized
 * on it. Note writes split each note: the body goes as a blob into note_detail, the note row gets
 * an empty content, and title, description and body are mirrored into the full text table fsearch
 * through native functions that open the same file by path. Schema upgrades run on demand:
 * getdbInfo and getnote_detailStr create tables when a probe query throws. Migration relies on
 * calling getoldDatebase to fill the static lists before setnewDatebase writes them back.
 */
package com.telririo.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.tallenex.data.Comment;
import com.tallenex.data.Message;
import com.tallenex.data.Resource;
import com.tallenex.database.table.AttachmentTable;
import com.tallenex.database.table.CategoryTable;
import com.tallenex.database.table.CommentTable;
import com.tallenex.database.table.MessageTable;
import com.tallenex.database.table.NoteTable;
import com.tallenex.database.table.ResourceTable;
import com.tallenex.database.table.TagTable;
import com.tallenex.database.table.UserTable;
import com.tallenex.rsync.db.table.NoteDetailTable;
import com.tallenex.rsync.model.Attachment;
import com.tallenex.rsync.model.Category;
import com.tallenex.rsync.model.Note;
import com.tallenex.rsync.model.NoteDetail;
import com.tallenex.rsync.model.Tag;
import com.tallenex.rsync.model.User;
import com.tallenex.rsync.util.StringUtil;
import com.tallenex.utils.InfoConstants;
import com.tallenex.utils.MyUtils;
import com.tallenex.utils.Setting;
import com.tallenex.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class telriRioDatabase {

	private static final String TAG = "telriRio DatabaseHelper";
	private static final int DATABASE_VERSION = 100;
	/**
	 * Same path the constructor opens; the native full text functions receive it as a file path
	 * rather than sharing the open handle.
	 */
	private static final String DATABASE_NAME = Setting.DB_DIR_PATH + Setting.DB_NAME;

	/**
	 * Created on the first getInstance call and reused after that; no method here sets it back to
	 * null.
	 */
	private static telriRioDatabase instance = null;

	private Context mContext = null;

	/**
	 * Package-private handle opened by the constructor and used by every query and write in the
	 * class.
	 */
	SQLiteDatabase db = null;

	static {
		// Loads the native library that backs the six native methods at the end of the class;
		// class initialisation runs this before any instance exists, so every native call finds it
		// loaded.
		System.loadLibrary("fts");
	}

	// dbinfo version number and information
	String createdbInfoSql = "CREATE TABLE IF NOT EXISTS dbinfo (id integer primary key autoincrement, ver varchar(60), info varchar(2000))";
	// blackhouse Table
	String createShareNoteTableSql = "CREATE TABLE IF NOT EXISTS [sharenote] ([note_id] BIGINT(20) DEFAULT (0), [title] CHAR(32) DEFAULT (NULL), [description] CHAR(255) DEFAULT (NULL), [content] BLOB, [type] INT DEFAULT (0), [source] CHAR(128) DEFAULT (NULL), [source_program] CHAR(128) DEFAULT (NULL), [size] INT DEFAULT (NULL), [server_path] CHAR(255) DEFAULT (NULL), [url] CHAR(128) DEFAULT (NULL), [thumbnail] CHAR(128) DEFAULT (NULL), [has_voice] BOOLEAN DEFAULT (0), [has_picture] BOOLEAN DEFAULT (0), [has_encrypt] BOOLEAN DEFAULT (0), [has_attachment] BOOLEAN DEFAULT (0), [privacy] INT DEFAULT (0), [deleted] INT DEFAULT (0), [sync_time] DATETIME DEFAULT (NULL), [view_count] INT DEFAULT (0), [like_count] INT DEFAULT (0), [comment_count] INT DEFAULT (0), [collect_count] INT DEFAULT (0), [share_count] INT DEFAULT (0),[tag_count] INT DEFAULT (0), [attachment_count] INT DEFAULT (0), [create_gps_x] CHAR(16) DEFAULT (NULL), [create_gps_y] CHAR(16) DEFAULT (NULL), [create_time] DATETIME DEFAULT (NULL), [update_time] DATETIME DEFAULT (NULL), [create_type] INT(1) DEFAULT (0), [source_url] CHAR(128) DEFAULT (NULL), [user_id] INT DEFAULT (NULL), [category_id] INT DEFAULT (NULL), CONSTRAINT [sqlite_autoindex_note_1] PRIMARY KEY ([note_id]))";
	// old database add column
	String insetr_category_sql_revision = "alter table category add revision  int";
	/**
	 * These ALTER statements and the revision and ismodify columns they add run only on the
	 * recovery path of getnote_detailStr.
	 */
	String insetr_category_sql_ismodify = "alter table category add ismodify  int";
	String insetr_note_sql_revision = "alter table note add revision  int";
	String insetr_note_sql_ismodify = "alter table note add ismodify  int";
	String insetr_resource_sql_revision = "alter table resource add revision  int";
	String insetr_resource_sql_ismodify = "alter table resource add ismodify  int";
	String insetr_tag_sql_revision = "alter table tag add revision  int";
	String insetr_tag_sql_ismodify = "alter table tag add ismodify  int";
	String insetr_attachment_sql_revision = "alter table attachment add revision  int";
	String insetr_attachment_sql_ismodify = "alter table attachment add ismodify  int";

	// create note_revision and note_detail tables
	String create_note_revision_Sql = " CREATE TABLE IF NOT EXISTS note_revision (note_id  bigint,max_revision  int DEFAULT 1,update_time  datetime,PRIMARY KEY (note_id ASC))";
	/**
	 * note_id is the primary key, so note_detail holds at most one body per note, and db.replace
	 * on it overwrites the earlier body.
	 */
	String create_note_detail_Sql = "CREATE TABLE IF NOT EXISTS note_detail (note_id  bigint, revision  int DEFAULT 1, create_time  datetime, update_time  datetime,content  BLOB, md5  CHAR(255), ismodify  INTEGER,PRIMARY KEY (note_id ASC))";

	// records read by getoldDatebase() and written back by setnewDatebase()
	public static List<Note> note = new ArrayList<Note>();
	/**
	 * Static and shared by all callers: each getoldDatebase call appends to these lists and
	 * setnewDatebase reads them, and no code in this class clears them.
	 */
	public static List<Tag> tag = new ArrayList<Tag>();
	public static List<Category> category = new ArrayList<Category>();
	public static List<Attachment> attachment = new ArrayList<Attachment>();
	public static List<User> user = new ArrayList<User>();

	/**
	 * opens or creates the database file
	 */
	public telriRioDatabase() {
		 // Opens the file directly with no cursor factory; SQLite creates the file if it is
		 // absent, but its directory must already exist.
		 db = SQLiteDatabase.openOrCreateDatabase(Setting.DB_DIR_PATH + Setting.DB_NAME, null);

	}

	/**
	 * Instance
	 * 
	 * @return instance of iKDB;
	 */
	public synchronized static telriRioDatabase getInstance() {
		// Holding the class lock means two threads making the first call still end up with a
		// single instance.
		if (instance == null) {
			instance = new telriRioDatabase();
		}
		return instance;
	}

	/**
	 * to judge if the table is existed
	 * 
	 * @param tableName
	 *            : the name of the table;
	 * @return if the table is existed, return true.
	 */
	public synchronized boolean tabbleIsExist(String tableName) {
		// A null name returns false at once, and any exception during the query is also reported
		// as false.
		boolean result = false;
		if (tableName == null) {
			return false;
		}

		try {
			// The name is bound as a parameter and trimmed first, so " note " matches the table
			// note; a count above zero means the table exists.
			String sql = "select count(*) as c from sqlite_master where type ='table' and name =? ";
			Cursor cursor = db.rawQuery(sql, new String[] { tableName.trim() });
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					result = true;
				}
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * a function to judge is the note in database.
	 * 
	 * @param note
	 * @return true: note is exists, otherwise note is not exists.
	 */
	public synchronized boolean isExists(com.tallenex.data.Note note) {
		// Finds a row by note_id in the note table only; soft-deleted rows (deleted != 0) still
		// count as existing.
		boolean result = false;
		Cursor cursor = db.query("note", new String[] { "note_id" },
				"note_id =? ", new String[] { String.valueOf((note.note_id)) }, null, null, null);
		if ((cursor != null) && (cursor.getCount() > 0)) {
			result = true;
		}
		cursor.close();
		return result;
	}

	/**
	 * to judge is the note in the full text search table
	 */
	public synchronized boolean isExists(String note_id) {
		// Checks fsearch, not the note table, through the native code that opens the database file
		// by path.
		return isExists(DATABASE_NAME,note_id,"fsearch");
	}

	/**
	 * to judge is the attachment is exists in database
	 * 
	 * @param attachment
	 * @return true: attachment is exists, otherwise attachment is not exists.
	 */
	public synchronized boolean isExists(com.tallenex.data.Attachment attachment) {
		boolean result = false;
		Cursor cursor = db.query("attachment", new String[] { "attachment_id" },
				"attachment_id =? ", new String[] { String.valueOf(attachment.attachment_id) },
				null, null, null);
		if ((cursor != null) && (cursor.getCount() > 0)) {
			result = true;
		}
		cursor.close();
		return result;
	}

	/**
	 * search the resource, is it existed
	 */
	public synchronized boolean isExists(Resource resource) {
		boolean result = false;
		// A resource is identified by server_path, not by an id, so two resources sharing a path
		// count as the same one.
		Cursor cursor = db.query("resource", new String[] { "note_id" },
				"server_path =? ", new String[] { String.valueOf(resource.server_path) }, null,
				null, null);
		if ((cursor != null) && (cursor.getCount() > 0)) {
			result = true;
		}
		cursor.close();
		return result;
	}

	/**
	 * to judge is the tag is exists in database
	 * 
	 * @param tag
	 * @return true: tag is exists, otherwise tag is not exists.
	 */
	private boolean isExists(com.tallenex.data.Tag tag) {
		// This private check and the category, comment and message ones below are not synchronized
		// themselves, but each caller in this class is synchronized.
		boolean result = false;
		Cursor cursor = db.query("tag", new String[] { "name" },
				"tag_id =? ", new String[] { String.valueOf(tag.tag_id) }, null, null, null);
		if ((cursor != null) && (cursor.getCount() > 0)) {
			result = true;
		}
		cursor.close();
		return result;
	}

	/**
	 * to judge is the category is exists in database
	 * 
	 * @param cate
	 * @return true: category is exists, otherwise category is not exists.
	 */
	private boolean isExists(com.tallenex.data.Category cate) {
		boolean result = false;
		Cursor cursor = db.query("category", new String[] { "name" },
				"cat_id =? ", new String[] { String.valueOf(cate.cat_id) }, null, null, null);
		if ((cursor != null) && (cursor.getCount() > 0)) {
			result = true;
		}
		cursor.close();
		return result;
	}

	private boolean isExists(Comment comment) {
		boolean result = false;
		Cursor cursor = db.query("comment", new String[] { "comment_id" },
				"comment_id =? ", new String[] { String.valueOf(comment.comment_id) }, null,
				null, null);
		if ((cursor != null) && (cursor.getCount() > 0)) {
			result = true;
		}
		cursor.close();
		return result;
	}

	private boolean isExists(Message message) {
		boolean result = false;
		Cursor cursor = db.query("message", new String[] { "message_id" },
				"message_id =? ", new String[] { String.valueOf(message.message_id) }, null,
				null, null);
		if ((cursor != null) && (cursor.getCount() > 0)) {
			result = true;
		}
		cursor.close();
		return result;
	}

	/**
	 * to judge is the user is exists in database
	 * 
	 * @param user
	 * @return true: user is exists, otherwise user is not exists
	 */
	public synchronized boolean isExists(com.tallenex.data.User user) {
		boolean result = false;
		Cursor cursor = db.query("user", new String[] { "user_id" },
				"user_id =? ", new String[] { String.valueOf(user.user_id) }, null, null, null);
		if ((cursor != null) && (cursor.getCount() > 0)) {
			result = true;
		}
		cursor.close();
		return result;
	}

	/**
	 * to judge is exists in SYNC table
	 * 
	 * @param data_type
	 * @param data_id
	 * @return true: exists, otherwise not exists
	 */
	public synchronized boolean isExists(String data_type, String data_id) {
		boolean result = false;
		// A sync row is identified by the pair of data_type and data_id; both must match.
		Cursor cursor = db.query("sync", new String[] { "data_id" },
				" data_type=? and data_id=?", new String[] { data_type, data_id }, null, null, null);
		if ((cursor != null) && (cursor.getCount() > 0)) {
			result = true;
		}
		cursor.close();
		return result;
	}

	/**
	 * insert the note into database.
	 * 
	 * @param note
	 * @return row id, or -1 if the note already exists
	 */
	public synchronized int insertNote(com.tallenex.data.Note note) {

		// Returns -1 without writing when a note row with this id already exists; otherwise it
		// returns the new row id cast to int.
		int result = -1;
		if (isExists(note)) {
			Log.i(TAG, note.note_id + "is exists.");
		} else {
			// The body is copied into the NoteDetail before note.content is cleared, so the order
			// matters; the caller's note object comes back with content set to "".
			NoteDetail noteDetailObj = new NoteDetail();
			noteDetailObj.setContent(StringUtil.String2bytes(note.content));
			noteDetailObj.setNoteId(note.note_id);
			noteDetailObj.setCreateTime(note.create_time);
			noteDetailObj.setUpdateTime(note.update_time);

			note.content = "";
			ContentValues contentValues = NoteTable.makeContentValue(note, 1);
			// The note row is written with the emptied content, so the body lives only in
			// note_detail and fsearch.
			long result_note = db.insert("note", null, contentValues);
			// update note_detail table, replacing the row deleteNote leaves behind
			ContentValues values = NoteDetailTable.makeContentValue(noteDetailObj, 1);
			long result_detail = db.replace(NoteDetailTable.TABLE_NAME, null, values);
			// update virtual table
			if (result_note != -1 && result_detail != -1) {
				updateVirtualTable(note, noteDetailObj);
			}
			result = (int) result_note;
		}
		return result;
	}

	/**
	 * update or insert the note in the full text search table
	 * 
	 * @param note
	 */
	public synchronized void updateVirtualTable(com.tallenex.data.Note note, NoteDetail noteDetailObj) {
		// Asks native code whether fsearch already holds this note id to choose between update and
		// insert.
		if (true == isExists(String.valueOf(note.note_id))) {
			// The update array is ordered title, description, body, note id and a trailing null,
			// unlike the insert order below.
			updateContent(
					DATABASE_NAME,
					new String[]{ note.title,note.description,StringUtil.bytes2String(noteDetailObj.getContent()),String.valueOf(note.note_id), null});
		} else {
			// The five insert values follow the fsearch column order: note id, user id, title,
			// description, body.
			insertContent(
					DATABASE_NAME,
					"INSERT INTO fsearch VALUES(?,?,?,?,?);",
					new String[]{String.valueOf(note.note_id),String.valueOf(note.user_id),note.title,
							note.description,StringUtil.bytes2String(noteDetailObj.getContent())});
		}
	}
	
	/**
	 * Same upsert as updateVirtualTable, but the body comes straight from note.content, because
	 * shared notes keep their text in the sharenote row instead of note_detail.
	 */
	public synchronized void updateVirtualTableForBlackHouse(com.tallenex.data.Note note) {
		if (true == isExists(String.valueOf(note.note_id))) {
			updateContent(
					DATABASE_NAME,
					new String[] { note.title, note.description, note.content,
							String.valueOf(note.note_id), null });
		} else {
			insertContent(
					DATABASE_NAME,
					"INSERT INTO fsearch VALUES(?,?,?,?,?);",
					new String[] { String.valueOf(note.note_id),
							String.valueOf(note.user_id), note.title,
							note.description, note.content });
		}
	}
	
	public synchronized String[] searchNotes(String keyword, String limit, String offset, String userId) {
		// The limit goes to the native size parameter and the offset to start, and userId fills
		// the parameter named noteCatID; the result is whatever string array the native search
		// returns.
		return search(DATABASE_NAME,keyword,"fsearch",limit,offset,userId);
	}
	
	/**
	 * to get the special note by note_id
	 * 
	 * @param note_id
	 * @return note
	 */
	public synchronized com.tallenex.data.Note queryNote(String note_id) {
		// Returns null when no non-deleted row matches; otherwise it parses the note row and then
		// replaces its content with the UTF-8 decoded body from note_detail.
		com.tallenex.data.Note note = null;
		String selection = "note_id=? AND deleted=0 ";
		Cursor cursor = db.query("note",NoteTable.TABLE_COLUMNS,
				selection, new String[] { note_id }, null, null, null);

		if (cursor != null) {
			cursor.moveToFirst();
			if (cursor.getCount() > 0) {
				note = NoteTable.parseCursor(cursor);
				String sql = "select content from " +NoteDetailTable.TABLE_NAME +" where note_id = ?";
				Cursor noteCursor = db.rawQuery(sql, new String[] { note_id });
				if (noteCursor != null) {
					try {
						noteCursor.moveToFirst();
						if (noteCursor.getCount() > 0) {
							byte[] content = noteCursor.getBlob(noteCursor
									.getColumnIndex("content"));
							// If the detail row is missing or its content is null, the note keeps
							// whatever content NoteTable.parseCursor read from the note row, which
							// the writers here leave empty.
							if (content != null) {
								note.content = new String(content, "UTF-8");
							}
						}
						noteCursor.close();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
		}
		cursor.close();
		return note;
	}

	/**
	 * to get a special note using the note_id
	 * 
	 * @param note_id
	 * @return note
	 */
	public synchronized com.tallenex.data.Note queryNoteDeleted(String note_id) {
		// Unlike queryNote there is no deleted filter, and the body is not loaded from
		// note_detail.
		com.tallenex.data.Note note = null;
		String selection = "note_id=?";
		Cursor cursor = db.query("note", NoteTable.TABLE_COLUMNS,
				selection, new String[] { note_id }, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();

			if (cursor.getCount() > 0) {
				note = NoteTable.parseCursor(cursor);
			}
		}
		cursor.close();
		return note;
	}

	/**
	 * to get the special attachment using the attachment_id
	 * 
	 * @param attachment_id
	 * @return attachment
	 */
	public synchronized com.tallenex.data.Attachment queryAttachment(String attachment_id) {
		com.tallenex.data.Attachment attachment = null;
		// Soft-deleted attachments (deleted != 0) are excluded here, while queryAttachmentDeleted
		// below returns them too.
		String selection = "attachment_id=? AND deleted=0 ";
		Cursor cursor = db.query("attachment", AttachmentTable.TABLE_COLUMNS,
				selection, new String[] { attachment_id }, null, null, null);

		if (cursor != null) {
			cursor.moveToFirst();

			if (cursor.getCount() > 0) {
				attachment = AttachmentTable.parseCursor(cursor);
			}
		}
		cursor.close();
		return attachment;
	}

	/**
	 * to get the special deleted attachment using attachment_id
	 * 
	 * @param attachment_id
	 * @return attachment
	 */
	public synchronized com.tallenex.data.Attachment queryAttachmentDeleted(String attachment_id) {
		com.tallenex.data.Attachment attachment = null;
		String selection = "attachment_id=? ";
		Cursor cursor = db.query("attachment", AttachmentTable.TABLE_COLUMNS,
				selection, new String[] { attachment_id }, null, null, null);

		if (cursor != null) {
			cursor.moveToFirst();

			if (cursor.getCount() > 0) {
				attachment = AttachmentTable.parseCursor(cursor);
			}
		}
		cursor.close();
		return attachment;
	}

	/**
	 * to update the note, its detail and the full text search table;
	 * 
	 * @param note
	 * @return number of updated note rows
	 */
	public synchronized int updateNote(com.tallenex.data.Note note) {
		// Same split as insertNote: the body moves to a NoteDetail and the caller's note.content
		// is set to "" before the note row is written.
		NoteDetail noteDetailObj = new NoteDetail();
		noteDetailObj.setContent(StringUtil.String2bytes(note.content));
		noteDetailObj.setNoteId(note.note_id);
		noteDetailObj.setCreateTime(note.create_time);
		noteDetailObj.setUpdateTime(note.update_time);

		note.content = "";
		// The return value is the number of note rows changed; 0 means no note has this id.
		int result_note = db.update("note",
				NoteTable.makeContentValue(note, 1),
				"note_id =? ",
				new String[] { String.valueOf(note.note_id) });

		ContentValues values = NoteDetailTable.makeContentValue(noteDetailObj,1);
		// An update, not a replace, so a note with no note_detail row gets no body stored here.
		db.update(NoteDetailTable.TABLE_NAME, values,
				"note_id = "+String.valueOf(note.note_id), null);

		// update virtual table
		if (note.deleted != 0) {
			deleteContent(DATABASE_NAME, String.valueOf(note.note_id), "fsearch");
		} else {
			updateVirtualTable(note, noteDetailObj);
		}
		return result_note;
	}

	public synchronized void setNotePermission(com.tallenex.data.Note note) {
		try {
			// Marks the row as modified (ismodify = 1) together with the new privacy value; any
			// exception is caught and only "error" is printed.
			String sql = "update note set ismodify = 1 , privacy = " + note.privacy
					+ " where note_id = " + note.note_id;
			db.execSQL(sql);
			System.out.println(sql);
		} catch (Exception e) {
			System.out.println("error");
		}

	}

	/**
	 * Hands notes that have no owner (user_id 0) to a user. The category update must run first:
	 * once user_id changes, those rows no longer match user_id = 0. For example, with userId 7 and
	 * catId 3, every orphan note gets category 3, then all but the default note get user 7, so the
	 * default note stays ownerless but still gets category 3. Always returns 0.
	 */
	public int updateUser(int userId, long catId) {
		String sqlString = "update note set category_id = " + String.valueOf(catId)
				+ " where user_id = 0";
		db.execSQL(sqlString);
		sqlString = "update note set user_id = " + String.valueOf(userId)
				+ " where user_id = 0 and note_id != " + Setting.DEFAULT_CREATE_NOTE_ID;
		db.execSQL(sqlString);
		return 0;
	}

	/**
	 * to replace the note into the database;
	 * 
	 * @param note
	 * @return row id of the note, -1 on error.
	 */
	public synchronized long replace(com.tallenex.data.Note note) {
		// Replace works as insert or overwrite. The detail row is written before the note row, and
		// the returned value is the note row id.
		NoteDetail noteDetailObj = new NoteDetail();
		noteDetailObj.setContent(StringUtil.String2bytes(note.content));
		noteDetailObj.setNoteId(note.note_id);
		noteDetailObj.setCreateTime(note.create_time);
		noteDetailObj.setUpdateTime(note.update_time);

		note.content = "";
		// insert content;
		ContentValues values2 = NoteDetailTable.makeContentValue(noteDetailObj, 1);
		db.replace(NoteDetailTable.TABLE_NAME, null, values2);

		long result = db.replace("note", null,
				NoteTable.makeContentValue(note, 1));
		if (note.deleted != 0) {
			deleteContent(DATABASE_NAME, String.valueOf(note.note_id), "fsearch");
		} else {
			updateVirtualTable(note, noteDetailObj);
		}
		return result;
	}

	/**
	 * to replace the user info into database
	 * 
	 * @param user
	 * @return row id, -1 on error.
	 */
	public synchronized long replace(com.tallenex.data.User user, String pass) {
		// Writes the user together with the separate password string through
		// UserTable.makeContentValuepass; the row id or -1 is returned unchanged.
		long id = db.replace("user", null,
				UserTable.makeContentValuepass(user, pass));
		return id;
	}

	/**
	 * to replace the tag info
	 * 
	 * @param tag
	 * @return row id, -1 on error.
	 */
	public synchronized long replace(com.tallenex.data.Tag tag) {
		return db.replace("tag", null,
				TagTable.makeContentValue(tag));
	}

	/**
	 * to replace the category info into database
	 * 
	 * @param category
	 * @return row id, -1 on error.
	 */
	public synchronized long replace(com.tallenex.data.Category category) {
		return db.replace("category", null,
				CategoryTable.makeContentValue(category, 1));
	}

	/**
	 * to insert the category into database
	 * 
	 * @param category
	 * @return row id, -1 on error.
	 */
	public synchronized long insertCate(com.tallenex.data.Category category) {
		// Inserts with the flag 0 where every other category write passes 1; a duplicate cat_id
		// makes db.insert return -1 rather than overwrite.
		return db.insert("category", null,
				CategoryTable.makeContentValue(category, 0));
	}

	/**
	 * set the id of the default category
	 * 
	 * @param cateId
	 * @param userId
	 * @return always 0
	 */
	public synchronized long changeCategory(long cateId, int userId) {
		// Targets only rows whose name is exactly that literal, including its leading and trailing
		// spaces; the userId parameter plays no part in the statement.
		String sql = "update category set cat_id = " + String.valueOf(cateId)
				+ " where name = ' 默认分类 '";
		db.execSQL(sql);
		return 0;
	}

	/**
	 * to replace the attachment into the telriRioDatabase
	 * 
	 * @param attachment
	 * @return row id, -1 on error.
	 */
	public synchronized long replace(com.tallenex.data.Attachment attachment) {
		return db.replace("attachment", null,
				AttachmentTable.makeContentValueFull(attachment, 1));
	}

	/**
	 * to search the note
	 * 
	 * @param key
	 * @return return a Cursor
	 */
	public synchronized Cursor searchNote(String key) {
		// The key is bound as-is into LIKE, so the caller supplies the wildcards, as in "%trip%".
		// Deleted notes are not filtered out, and the caller must close the returned cursor.
		String selection = "title LIKE ? OR description LIKE ? ";
		Cursor cursor = db.query("note",
				NoteTable.TABLE_COLUMNS, selection, new String[] {
						key, key }, null, null, null);
		return cursor;
	}

	/**
	 * delete a note and its attachments using the note_id
	 * 
	 * @param note
	 * @return always 0
	 */
	public synchronized int deleteNote(com.tallenex.data.Note note) {
		// Does nothing but log when the note row is missing. Otherwise it removes the fsearch
		// entry, the note row and every attachment row of the note; the note_detail row stays and
		// is later overwritten by insertNote's replace. Always returns 0.
		int result = 0;
		if (!isExists(note)) {
			Log.i(TAG, note.note_id + "is not exists.");
		} else {
			String note_id = String.valueOf(note.note_id);
			// delete content;
			deleteContent(DATABASE_NAME, note_id, "fsearch");
			String where = "note_id =? ";
			db.delete("note",where, new String[] { note_id });
			db.execSQL("DELETE FROM ATTACHMENT WHERE note_id = " + note_id);
		}
		return result;
	}

	/**
	 * to delete an attachment using the attachment_id
	 * 
	 * @param attachment
	 * @return number of deleted rows, 100 on exception.
	 */
	public synchronized int delete(com.tallenex.data.Attachment attachment) {
		// Starts at 100 so that an exception from the delete shows up as 100; a missing attachment
		// is only logged, the delete still runs and returns 0.
		int result = 100;
		if (!isExists(attachment)) {
			Log.i(TAG, attachment.attachment_id + "is not exists.");
		}
		String where = "attachment_id =? ";
		try {
			result = db.delete("attachment",where,
					new String[] { String.valueOf((attachment.attachment_id)) });
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * to delete a tag
	 * 
	 * @param tag
	 * @return number of deleted rows, -1 if the tag does not exist.
	 */
	public synchronized int delete(com.tallenex.data.Tag tag) {
		// Returns -1 when the tag id is unknown, otherwise the number of rows deleted.
		int result = 0;
		if (!isExists(tag)) {
			Log.i(TAG, tag.tag_id + "is not exists.");
			result = -1;
		} else {
			String where = "tag_id =? ";
			result = db.delete("tag",where,
					new String[] { String.valueOf(tag.tag_id) });
		}
		return result;
	}

	/**
	 * to delete the note from the database
	 * 
	 * @param note
	 * @return number of deleted rows.
	 */
	public synchronized int delete(com.tallenex.data.Note note) {
		// Same as deleteNote but leaves attachment rows alone and returns the number of note rows
		// deleted.
		int result = 0;
		if (!isExists(note)) {
			Log.i(TAG, note.note_id + "is not exists.");
		} else {
			String note_id = String.valueOf(note.note_id);
			// delete content;
			deleteContent(DATABASE_NAME, note_id, "fsearch");
			String where = "note_id =? ";
			result = db.delete("note",where, new String[] { note_id });
		}
		return result;
	}

	/**
	 * to delete the category from the database
	 * 
	 * @param category
	 * @return number of deleted rows.
	 */
	public synchronized int delete(com.tallenex.data.Category category) {
		int result = 0;
		if (!isExists(category)) {
			Log.i(TAG, category.cat_id + "is not exists.");
		} else {
			String cate_id = String.valueOf(category.cat_id);
			String where = "cat_id =? ";
			result = db.delete("category",where, new String[] { cate_id });
		}
		return result;
	}

	/**
	 * to get content from the database
	 * 
	 * @param note
	 * @return null if exception
	 */
	public synchronized byte[] getContent(com.tallenex.data.Note note) {
		// Reads the content column of the note row itself, not note_detail, and returns null when
		// no row matches or a SQLException is caught.
		byte[] content = null;
		try {
			String selection = "note_id=? ";
			Cursor cursor = db.query("note", NoteTable.TABLE_COLUMNS,
					selection, new String[] { String.valueOf(note.note_id) }, null, null, null);

			if (cursor != null) {
				cursor.moveToFirst();

				if (cursor.getCount() > 0) {
					content = cursor.getBlob(cursor.getColumnIndex("content"));
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return content;
	}

	/**
	 * to fetch all the note
	 * 
	 * @return return a cursor contain the note list.
	 */
	public synchronized Cursor fetchAllNotes(String user_id) {
		// Uses the short column list and skips soft-deleted notes; the caller owns and closes the
		// cursor.
		String selection = "user_id =? AND deleted=0 ";
		Cursor cursor = db.query("note",
				NoteTable.TABLE_COLUMNS_SHORT, selection, new String[] { user_id }, null,
				null, null);
		return cursor;
	}

	/**
	 * to fetch all the note counts
	 * 
	 * @return return a cursor contain the note count.
	 */
	public synchronized Cursor fetchAllNoteCount(String user_id) {
		String sql = "select count(*) from note where user_id=? and deleted=0 ";
		return db.rawQuery(sql, new String[] { user_id });
	}

	/**
	 * fetch a page of the user's notes, ordered as InfoConstants.whichOrder says
	 * 
	 * @param start
	 *            : offset of the page
	 * @param size
	 *            : size of the page
	 * @param user_id
	 *            : the user_id of the notes
	 * @param catId
	 *            : category of the notes, "0" for all
	 * @return
	 */

	public synchronized Cursor fetchAllNotes(String start, String size, String user_id, String catId) {
		// ORDER BY and LIMIT/OFFSET are appended to the selection, so they land after the WHERE
		// clause that db.query builds, and the bound arguments fill the ? marks left to right.
		// Example: whichOrder 2 with catId "5" binds {user_id, "5", size, start} and sorts newest
		// update_time first; catId "0" drops the category filter and binds three values.
		String selection = "";
		String[] args = new String[] { user_id,size,start };
		switch (InfoConstants.whichOrder) {
		case 1:
			if(catId.equals("0"))
				selection = "user_id=? AND deleted=0 "+"Order By create_time Desc limit ? offset ?";
			else {
				selection = "user_id=? AND deleted=0 AND category_id = ? Order By create_time Desc limit ? offset ?";
				args = new String[] { user_id,catId,size,start };
			}
			break;
		case 2:
			if(catId.equals("0"))
				selection = "user_id=? AND deleted=0 "+"Order By update_time Desc limit ? offset ?";
			else {
				selection = "user_id=? AND deleted=0 AND category_id = ? Order By update_time Desc limit ? offset ?";
				args = new String[] { user_id,catId,size,start };
			}
			break;
		default:
			break;
		}
		Cursor cursor = db.query(
				"note",
				NoteTable.TABLE_COLUMNS_SHORT,
				selection,
				args, null, null, null);

		return cursor;
	}

	/**
	 * to fetch the notes having a tag
	 * 
	 * @param tagname
	 * @return
	 */
	public synchronized Cursor fetchNotesByTagName(String start,String size, String tagname, String user_id) {
		// get notes match the tags
		String sql = "select * from note where user_id=? and deleted=0 and note_id in "
				+"( select note_id from tag where name=?) order by update_time "
				+"limit ? offset ?";
		return db.rawQuery(sql, new String[]{user_id,tagname,size,start});
	}

	/**
	 * to fetch the notes of a category
	 * 
	 * @param category_id
	 * @return
	 */
	public synchronized Cursor fetchNotesByCategory(String start, String size, String category_id, String user_id) {
		// The ordering and paging ride inside the selection as in fetchAllNotes; this one returns
		// the full column list, newest update first.
		String selection = "category_id=? AND user_id=? AND deleted=0 order by update_time DESC "
				+ "limit ? offset ?";
		Cursor cursor = db
				.query("note",
						NoteTable.TABLE_COLUMNS, 
						selection
						,new String[] { category_id, user_id, size,start },
						null, null, null);
		return cursor;
	}
	/**
	 * to fetch a page of all notes of the user
	 * 
	 * @param user_id
	 * @return
	 */
	public synchronized Cursor fetchNotesByAll(String start, String size, String user_id) {
		// The same page query without a category filter, also using the full column list.
		String selection = " user_id=? AND deleted=0 order by update_time DESC "
				+ "limit ? offset ?";
		Cursor cursor = db
				.query("note",
						NoteTable.TABLE_COLUMNS, 
						selection
						,new String[] { user_id, size,start },
						null, null, null);
		return cursor;
	}

	public synchronized com.tallenex.data.Note isHas(com.tallenex.data.Note note) {
		// Sets flags from the file extensions of the note's live attachments and returns the same
		// note object. The extension is the text after the last dot, compared case-insensitively:
		// "photo.JPG" sets has_picture, "memo.amr" sets has_voice, "report.pdf" sets
		// has_attachment. A name with no dot is compared whole. Flags are only ever set to true,
		// never cleared.
		String sql = "select name from attachment where note_id = '"
				+ note.note_id + "' and deleted = 0";
		Cursor c = db.rawQuery(sql, null);
		if (c.moveToFirst()) {
			for (int i = 0; i < c.getCount(); i++) {
				c.moveToPosition(i);
				String name = c.getString(0);
				String attachType = name.substring(name.lastIndexOf(".") + 1,
						name.length());
				if (attachType.equalsIgnoreCase("jpg")
						|| attachType.equalsIgnoreCase("png")
						|| attachType.equalsIgnoreCase("gif")) {
					note.has_picture = true;
				} else if (attachType.equalsIgnoreCase("amr")
						|| attachType.equalsIgnoreCase("mp3")
						|| attachType.equalsIgnoreCase("wav")) {
					note.has_voice = true;
				} else {
					note.has_attachment = true;
				}
			}
		}

		return note;
	}

	/**
	 * insert the tag into telriRioDatabase
	 * 
	 * @param tag
	 */
	public synchronized void insertTag(com.tallenex.data.Tag tag) {
		// Skips the insert when a tag with this tag_id already exists; both outcomes are only
		// logged.
		if (isExists(tag)) {
			Log.i(TAG, tag.tag_id + "is exists.");
		} else {
			ContentValues cve = TagTable.makeContentValue(tag);
			if (-1 == db.insert("tag", null, cve)) {
				Log.e(TAG, "cann't insert the note : " + tag.toString());
			} else {
				Log.e(TAG, "Insert a note into datebase : " + tag.toString());
			}
		}
	}

	/**
	 * insert the category into database
	 * 
	 * @param category
	 */
	public synchronized void insertCategory(com.tallenex.data.Category category) {
		if (isExists(category)) {
			Log.i(TAG, category.cat_id + "is exists.");
		} else {
			ContentValues cv = CategoryTable.makeContentValue(category, 1);
			if (-1 == db.insert("category", null, cv)) {
				Log.e(TAG, "cann't insert the note : " + category.toString());
			} else {
				Log.e(TAG, "Insert a note into datebase : "
						+ category.toString());
			}
		}
	}

	/**
	 * insert the resource into database
	 * 
	 * @param resource
	 * @return false if the resource already exists
	 */
	public synchronized boolean replaceResource(Resource resource) {
		// Returns false without writing when a resource with the same server_path exists;
		// otherwise it writes the row through replace and returns true.
		boolean isReplaced = true;
		if (true == isExists(resource)) {
			isReplaced = false;
		} else {
			ContentValues cv = ResourceTable.makeContentValue(resource, 1);
			if (-1 == db.replace("resource", null, cv)) {
				Log.e(TAG, "cann't insert the note : " + resource.toString());
			}
		}

		return isReplaced;
	}

	/**
	 * update the last sync time
	 * 
	 * @param updateTime
	 *            : time of update
	 * @param userId
	 */
	public synchronized void updateSyncTime(Date updateTime, String userId) {
		// The date is turned into text by Utils.formatter, and both values are bound as
		// parameters; a user id with no row changes nothing.
		String timeString = Utils.formatter(updateTime);
		String sql = "UPDATE user SET last_sync_time=? WHERE user_id=?";
		db.execSQL(sql, new Object[] { timeString, userId });
	}

	/**
	 * to get the tag with tag_id
	 * 
	 * @param tag_id
	 * @return
	 */
	public synchronized Cursor queryTag(String tag_id) {
		// Returns an open cursor of non-deleted tags with this id, which the caller must close.
		String selection = "tag_id=? AND deleted=0";
		Cursor cursor = db.query("tag", TagTable.TABLE_COLUMNS,
				selection, new String[] { tag_id }, null, null, null);
		return cursor;
	}

	/**
	 * to get a tag, deleted or not, using tag_id
	 * 
	 * @param tag_id
	 * @return tag
	 */
	public synchronized com.tallenex.data.Tag queryTagDeleted(String tag_id) {
		com.tallenex.data.Tag tag = null;
		String selection = "tag_id=? ";
		Cursor	cursor = db.query("tag", TagTable.TABLE_COLUMNS,
				selection, new String[] { tag_id },	null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();

			if (cursor.getCount() > 0) {
				tag = TagTable.parseCursor(cursor);
			}
		}
		cursor.close();
		return tag;
	}

	/**
	 * to update the tag
	 * 
	 * @param tag
	 * @return
	 */
	public synchronized int updateTag(com.tallenex.data.Tag tag) {
		return db.update("tag",
				TagTable.makeContentValue(tag), "tag_id=?",
				new String[] { String.valueOf(tag.tag_id) });
	}

	/**
	 * to get all tag from telriRioDatabase by using note_id
	 * 
	 * @param noteId
	 * @return cursor
	 */
	public synchronized Cursor fetchAllTagsByNoteId(String noteId) {
		// Tag rows are attached to a note through note_id; soft-deleted tags are left out.
		String sql = "SELECT * FROM tag WHERE note_id=? AND deleted=0";
		return db.rawQuery(sql, new String[] { noteId });
	}

	/**
	 * to fetch all tags in telriRioDatabase
	 * 
	 * @return Cursor
	 */
	public synchronized Cursor fetchAllTags() {

		return db.query("tag",
				TagTable.TABLE_COLUMNS, null, null, null, null, null);
	}

	/**
	 * to get all the tags of a user by user_ID
	 * 
	 * @param user_id
	 * @return Cursor
	 */
	public synchronized Cursor fetchTagsByUser(String user_id) {
		// Sorted by tag name through the orderBy argument; deleted tags are excluded.
		return db.query("tag",
				TagTable.TABLE_COLUMNS,"user_id=? AND deleted=0 ",
				new String[] { user_id }, null, null, "name");

	}

	public synchronized Cursor fetchNotesByNoteIdFromeSycnTable(String note_id) {
		// data_type 1 marks note entries in the sync table, the same code getoldDatebase treats as
		// a note.
		String selection = "data_type=1 AND data_id=?";
		Cursor cursor = db.query("sync",
				new String[] { "data_id" }, selection,
				new String[] { note_id }, null, null, null);
		return cursor;
	}

	public synchronized Cursor fetchTagsByUserWithTagNumber(String user_id) {
		// Tags are rows per note, so grouping by name counts how many live rows share each name.
		String selection = "select name, count(*) as number from tag where user_id= ? AND deleted=0 group by name order by name";
		return db.rawQuery(selection, new String[] { user_id });
	}

	public synchronized Cursor fetchTagNumberByUser(String user_id) {
		// Counts distinct tag names, so one name used on several notes counts once.
		String selection = "select count(distinct(name))from tag where user_id = ? and deleted=0;";
		return db.rawQuery(selection, new String[] { user_id });
	}

	/**
	 * to mark the tags with this name as deleted
	 * 
	 * @param tagName
	 */
	public synchronized void deleteTag(String tagName) {
		// Soft-deletes every tag with this name for all users and notes, not just one row.
		String sql = "UPDATE tag SET deleted=1 WHERE name=?";
		db.execSQL(sql, new Object[] { tagName });
	}
	
	public synchronized void deleteTagByNote(com.tallenex.data.Note note) {
		// Removes the note's tag rows outright, unlike deleteTag, which only sets the deleted
		// flag.
		String where = "note_id =? ";
		db.delete("tag",where,
				new String[] { String.valueOf(note.note_id) });
	}

	/**
	 * to search the tag by key
	 * 
	 * @param key
	 * @return
	 */
	public synchronized Cursor searchTag(String key) {

		String selection = "name LIKE ? OR description LIKE ? ";
		Cursor cursor = db.query("tag",
				TagTable.TABLE_COLUMNS, selection, new String[] {
						key, key }, null, null, null);
		return cursor;
	}

	// Comment operations

	public synchronized void insertComment(Comment comment) {
		// Skips the insert if a comment with this id already exists; both outcomes are only
		// logged.
		if (isExists(comment)) {
			Log.i(TAG, comment.comment_id + "is exists.");
		} else {
			ContentValues cve = CommentTable.makeContentValue(comment);
			if (-1 == db.insert("comment", null, cve)) {
				Log.e(TAG, "cann't insert the note : " + comment.toString());
			} else {
				Log.e(TAG, "Insert a note into datebase : " + comment.toString());
			}
		}
	}

	public synchronized Cursor queryComment(String comment_id) {
		String selection = "comment_id=? ";
		Cursor cursor = db.query("comment",
				CommentTable.TABLE_COLUMNS, selection, new String[] { comment_id },
				null, null, null);
		return cursor;
	}

	public synchronized int updateComment(Comment comment) {
		return db.update("comment",
				CommentTable.makeContentValue(comment), "comment_id=?",
				new String[] { String.valueOf(comment.comment_id) });
	}

	public synchronized int deleteComment(Comment comment) {
		int result = 0;
		// A missing comment is only logged; the delete still runs and then returns 0.
		if (!isExists(comment)) {
			Log.i(TAG, comment.comment_id + "is not exists.");
		}
		String where = "comment_id =? ";
		result = db.delete("comment",where,
				new String[] { String.valueOf(comment.comment_id) });
		return result;
	}

	// Message operations

	public synchronized void insertMessage(Message message) {
		if (isExists(message)) {
			Log.i(TAG, message.message_id + "is exists.");
		} else {
			ContentValues cve = MessageTable.makeContentValue(message);
			if (-1 == db.insert("message", null, cve)) {
				Log.e(TAG, "cann't insert the note : " + message.toString());
			} else {
				Log.e(TAG, "Insert a note into datebase : " + message.toString());
			}
		}
	}

	public synchronized Cursor queryMessage(String message_id) {
		String selection = "message_id=? ";
		Cursor cursor = db.query("message",
				MessageTable.TABLE_COLUMNS, selection, new String[] { message_id },
				null, null, null);
		return cursor;
	}

	public synchronized int updateMessage(Message message) {
		return db.update("message",
				MessageTable.makeContentValue(message), "message_id=?",
				new String[] { String.valueOf(message.message_id) });
	}

	public synchronized int deleteMessage(Message message) {
		int result = 0;
		// As with comments, a missing message is only logged and the delete returns 0.
		if (!isExists(message)) {
			Log.i(TAG, message.message_id + "is not exists.");
		}
		String where = "message_id =? ";
		result = db.delete("message",where,
				new String[] { String.valueOf(message.message_id) });
		return result;
	}

	// User operations

	public synchronized int insertUser(com.tallenex.data.User user) {
		// Returns -1 when the user already exists; otherwise it returns the insert result, which
		// is itself -1 on failure.
		int result = -1;
		if (isExists(user)) {
			Log.i(TAG, user.user_id + "is exists.");
		} else {
			ContentValues cve = UserTable.makeContentValue(user);
			long id = db.insert("user", null, cve);
			if (-1 == id) {
				Log.e(TAG, "cann't insert the user : " + user.toString());
			} else {
				Log.e(TAG, "Insert a user into datebase : " + user.toString());
			}
			result = (int) id;
		}
		return result;
	}

	public synchronized Cursor queryUserByUid(String user_id) {
		String selection = "user_id=? ";
		Cursor cursor = db.query("user",
				UserTable.TABLE_COLUMNS, selection, new String[] { user_id },
				null, null, null);
		return cursor;
	}

	public synchronized Cursor queryUserByUname(String name) {
		// Looks the user up by the login column, not by the nickname.
		String selection = "login=? ";
		Cursor cursor = db.query("user",
				UserTable.TABLE_COLUMNS, selection, new String[] { name },
				null, null, null);
		return cursor;
	}

	public synchronized int updateUser(com.tallenex.data.User user) {
		return db.update("user",
				UserTable.makeContentValue(user),
				"user_id=?",
				new String[] { String.valueOf(user.user_id) });
	}

	public synchronized int updateUserWithNotLastSyncTime(com.tallenex.data.User user, String psd) {
		return db.update("user",
				UserTable.makeContentValueWithNotLastSyncTime(user, psd),
				"user_id=?",
				new String[] { String.valueOf(user.user_id) });
	}

	public synchronized int deleteUser(com.tallenex.data.User user) {
		int result = 0;
		// A missing user is only logged; the delete still runs and returns the number of rows
		// removed.
		if (!isExists(user)) {
			Log.i(TAG, user.user_id + "is not exists.");
		}
		String where = "user_id =? ";
		result = db.delete("user",where,
				new String[] { String.valueOf(user.user_id) });
		return result;
	}

	public synchronized Cursor searchUser(String key) {
		// As with searchNote, the caller supplies the LIKE wildcards in key.
		String selection = "nick_name LIKE ? ";
		Cursor cursor = db.query("user",
				UserTable.TABLE_COLUMNS, selection, new String[] { key }, null,
				null, null);
		return cursor;
	}

	// Category operations

	public synchronized Cursor fetchAllCategories(String user_id) {
		// The ORDER BY rides inside the selection, after the WHERE clause that db.query builds.
		String selection = "user_id =? AND deleted=0 order by name ";
		Cursor cursor = db.query("category",
				CategoryTable.TABLE_COLUMNS, selection, new String[] { user_id },
				null, null, null);
		return cursor;
	}

	public synchronized Cursor fetchAllCategoriesWithNumber(String user_id) {
		// Groups by name, so number counts category rows that share a name, not notes; cat_id then
		// comes from one row of each group.
		String selection = "select cat_id,name, count(*) as number from category where user_id= ? AND deleted = 0 "
				+ "group by name order by name ";
		return db.rawQuery(selection, new String[] { user_id });
	}

	public synchronized Cursor fetchAllCategoriesByuser(String user_id) {
		String selection = "select name from category where user_id= ? AND deleted = 0 " ;
		return db.rawQuery(selection, new String[] { user_id });
	}

	public synchronized Cursor fetchAllCategorieCountByuser(String user_id) {
		String selection = "select count(*) from category where user_id= ? AND deleted = 0 " ;
		return db.rawQuery(selection, new String[] { user_id });
	}

	public synchronized Cursor fetchAllCategoriesWithNumber(String start, String size, String user_id) {
		// The left join with count(note_t.note_id) gives a category with no live notes a number of
		// 0, because count ignores the NULLs the join produces. Paging binds user_id, size, start.
		String selection = "select category.cat_id,category.name, count(note_t.note_id) as number from category left join "
				+ "(select * from note where note.deleted=0) AS note_t on category.cat_id=note_t.category_id where "
				+ "category.user_id=? AND category.deleted=0 group by name order by category.name "
				+ "limit ? offset ?";
		return db.rawQuery(selection, new String[] {user_id, size, start });
	}
	
	public synchronized Cursor searchAllCategoriesWithNumber(String user_id) {
		String sql = "select * from category where user_id =? AND deleted = 0 order by create_time asc";
		return db.rawQuery(sql,new String[] { user_id });
	}
	
	public synchronized Cursor searchAllCategoriesNumber(long cat_id, int user_id) {
		// Both ids are numeric and concatenated into the SQL text; the count covers only the
		// user's non-deleted notes in that category.
		String sql = "select count(*) as number from note where deleted = 0 and category_id = "
				+ cat_id + " and  user_id =" + user_id;
		return db.rawQuery(sql,null);
	}
	
	public synchronized Cursor fetchAllTagsWithNumber(String start, String size, String user_id) {

		// An inner join, so a tag name appears only while it sits on at least one non-deleted note
		// of the user.
		String selection = "select name,count(*) as number from tag join (select * from note "
				+ "where deleted=0) as note_t on tag.note_id=note_t.note_id where "
				+ "note_t.user_id=? AND tag.deleted=0 group by name order by tag.name "
				+ "limit ? offset ?";
		return db.rawQuery(selection, new String[] { user_id, size, start });
	}

	/**
	 * to get a category, deleted or not, by using category's id
	 * 
	 * @param cat_id
	 * @return
	 */
	public synchronized com.tallenex.data.Category queryCategoryDeleted(String cat_id) {
		com.tallenex.data.Category cat = null;
		String selection = "cat_id=? ";
		// No deleted filter, so soft-deleted categories are returned as well; null means no row
		// has this id.
		Cursor cursor = db.query("category", CategoryTable.TABLE_COLUMNS,
				selection, new String[]{cat_id}, null, null, null);

		if (cursor != null) {
			cursor.moveToFirst();

			if (cursor.getCount() > 0) {
				cat = CategoryTable.parseCursor(cursor);
			}
		}
		cursor.close();
		return cat;
	}

	/**
	 * to get category with the category_id
	 * 
	 * @param category_id
	 * @return
	 */
	public synchronized Cursor queryCategory(String category_id) {
		String selection = "cat_id=? AND deleted=0 ";
		Cursor cursor = db.query("category",
				CategoryTable.TABLE_COLUMNS, selection,
				new String[] { category_id }, null, null, null);

		return cursor;
	}

	/**
	 * to get categories by key
	 * 
	 * @param user_id
	 * @param key
	 * @return
	 */
	public synchronized Cursor searchCategoryByUser(String user_id, String key) {
		String selection = "user_id=? AND deleted=0 AND (name LIKE ? OR description LIKE ?) ";
		Cursor cursor = db.query("category",
				CategoryTable.TABLE_COLUMNS, selection, new String[] {
						user_id, key, key }, null, null, null);
		return cursor;
	}

	// Attachment operations

	public synchronized int insertAttachment(com.tallenex.data.Attachment attachment) {
		ContentValues contentValues = AttachmentTable.makeContentValueFull(attachment, 1);
		int res = (int)db.insert("attachment", null, contentValues);
		return res;
	}

	public synchronized int deleteAttachment(com.tallenex.data.Attachment attachment) {
		int result = 0;
		if (!isExists(attachment)) {
			Log.i(TAG, attachment.attachment_id + "is not exists.");
		}
		String where = "attachment_id =? ";
		result = db.delete("attachment",where,
				new String[] { String.valueOf((attachment.attachment_id)) });
		return result;
	}

	public synchronized int updateAttachment(com.tallenex.data.Attachment attachment) {
		return db.update("attachment",
				AttachmentTable.makeContentValue(attachment, 1), "attachment_id =? ",
				new String[] { String.valueOf((attachment.attachment_id)) });
	}

	public synchronized void updateDelAttachment(com.tallenex.data.Note note) {
		// Soft-deletes every attachment of the note in one statement, unlike deleteNote, which
		// removes the rows.
		String sql = "UPDATE attachment SET deleted = 1 WHERE note_id = "
				+ note.note_id;
		db.execSQL(sql);
	}

	public synchronized Cursor fetchAllAttachments(String noteId) {
		String selection = "note_id =? AND deleted=0 ";
		Cursor cursor = db.query("attachment",
				AttachmentTable.TABLE_COLUMNS, selection, new String[] { noteId },
				null, null, null);
		return cursor;
	}

	/**
	 * to get all attachments.
	 * 
	 * @return
	 */
	public synchronized Cursor traceAllAttachments() {
		String sql = "SELECT * FROM attachment ";
		return db.rawQuery(sql, null);
	}
	/**
	 * to get resource table using note_id
	 * 
	 * @param noteId
	 * @return
	 */
	public synchronized Cursor fetchAllResource(String noteId) {
		// Resources have no deleted filter, so every row linked to the note is returned.
		String selection = "note_id =?" ;

		Cursor cursor = db.query("resource",
				ResourceTable.TABLE_COLUMNS, selection, new String[] { noteId },
				null, null, null);
		return cursor;
	}

	/**
	 * to get all resource in the database
	 * 
	 * @return
	 */
	public synchronized Cursor fetchAllResource() {

		String sql = "SELECT * FROM resource ";
		return db.rawQuery(sql, null);
	}

	public synchronized Cursor fetchAllSync(String userId) {
		// Returns at most the first 7 sync rows of the user, since the limit and offset are fixed
		// at "7" and "0".
		String sql = "SELECT * FROM sync WHERE user_id = ? LIMIT ? OFFSET ?";
		return db.rawQuery(sql,
				new String[] { userId, "7", "0" });
	}
	/**
	 * delete a row from the sync table by datatype, dataid
	 * 
	 * @param dataType
	 *            : type of data
	 * @param dataId
	 *            : id of data
	 */
	public synchronized void deleteSync(String dataType, String dataId) {
		// Deletes only after confirming the sync pair exists, so an unknown pair leaves the table
		// untouched.
		if (isExists(dataType, dataId)) {
			String where = "data_type=? and data_id=?";
			db.delete("sync",where,
					new String[] { dataType, dataId });
		}

	}

	/**
	 * get the user row by using userID
	 * 
	 * @param userId
	 * @return
	 */
	public synchronized Cursor getCategoryCountByUid(String userId) {

		// Despite the name, returns the user row for this id, with the UserTable columns.
		String selection = "user_id=? ";
		Cursor cursor = db.query("user", UserTable.TABLE_COLUMNS,
				selection, new String[]{userId}, null, null, null);

		return cursor;
	}

	/**
	 * insert the collect operation to the telririo database
	 * 
	 * @param note
	 */
	public synchronized void collect(com.tallenex.data.Note note) {
		// Records a collection: a new id from Utils.generateID for the current Setting.USER_ID,
		// the source note id, the current time and the note's GPS values.
		ContentValues cv = new ContentValues();
		cv.put("note_id_new", Long.valueOf(Utils.generateID(Setting.USER_ID)));
		cv.put("user_id", Integer.valueOf(Setting.USER_ID));
		cv.put("note_id_from", Long.valueOf(note.note_id));
		cv.put("create_time", Utils.formatter(new Date()));
		cv.put("gps_x", note.gps_x);
		cv.put("gps_y", note.gps_y);
		db.insert("collect", null, cv);
	}

	/**
	 * this function is used to get the info of dbinfo. if not exist, just
	 * create this table & blackhouse table
	 * 
	 * @return return dbinfo data.
	 */
	public synchronized Cursor getdbInfo() {
		// Treats any failure of the probe query as a missing dbinfo table. It then creates the
		// sharenote and dbinfo tables, seeds one version row and queries again; if that second
		// query also fails, the method returns null.
		Cursor mCursor = null;
		try {
			mCursor = db.rawQuery("select * from dbinfo", null);

		} catch (Exception e) {
			db.execSQL(createShareNoteTableSql);
			db.execSQL(createdbInfoSql);
			db.execSQL("INSERT INTO dbinfo(ver, info) values('1.0.1', 'test')");
			try {
				mCursor = db.rawQuery("select * from dbinfo", null);

			} catch (Exception f) {
			}
		}
		return mCursor;
	}

	/**
	 * returns the note_detail rows; if note_detail or note_revision is
	 * missing, creates them and adds the revision and ismodify columns
	 */
	public synchronized Cursor getnote_detailStr() {
		// If either note_detail or note_revision cannot be read, it creates both and adds the
		// revision and ismodify columns to five tables. An ALTER on a table that already has the
		// column throws, and that exception leaves the method, since this branch has no catch of
		// its own. The note_revision cursor is opened only as a probe and is not returned.
		Cursor mCursor = null;
		try {
			mCursor = db.rawQuery("select * from note_detail", null);
			db.rawQuery("select * from note_revision", null);
		} catch (Exception e) {
			db.execSQL(create_note_revision_Sql);
			db.execSQL(create_note_detail_Sql);
			db.execSQL(insetr_category_sql_revision);
			db.execSQL(insetr_category_sql_ismodify);
			db.execSQL(insetr_note_sql_revision);
			db.execSQL(insetr_note_sql_ismodify);
			db.execSQL(insetr_resource_sql_revision);
			db.execSQL(insetr_resource_sql_ismodify);
			db.execSQL(insetr_tag_sql_revision);
			db.execSQL(insetr_tag_sql_ismodify);
			db.execSQL(insetr_attachment_sql_revision);
			db.execSQL(insetr_attachment_sql_ismodify);
			try {
				mCursor = db.rawQuery("select * from note_detail", null);
				db.rawQuery("select * from note_revision", null);
			} catch (Exception f) {
			}
		}
		return mCursor;
	}

	/**
	 * Walks every sync row and loads the record it points to into the static lists: type 1 goes to
	 * note, 2 to tag, 4 to attachment, and any other type is ignored. It then loads all categories
	 * and users. Any exception ends the walk silently, and the sync cursor is returned after
	 * iteration.
	 */
	public synchronized Cursor getoldDatebase() {

		Cursor mCursor = null;

		try {
			mCursor = db.rawQuery(" select * from sync ", null);
			String datetypeString;
			if (mCursor != null && mCursor.moveToFirst()) {
				do {
					datetypeString = mCursor.getString(mCursor
							.getColumnIndex("data_type"));
					String data_idString = mCursor.getString(mCursor
							.getColumnIndex("data_id"));
					// A null or non-numeric data_type throws here; the outer catch then also skips
					// the category and user loading.
					switch (Integer.valueOf(datetypeString)) {
					case 1:
						Cursor noteCursor = db
								.rawQuery("select * from note where note_id =  ' "
										+ data_idString + " ' ", null);
						note.add(com.tallenex.rsync.db.table.NoteTable
								.cursor2Notes(noteCursor));
						break;
					case 2:
						Cursor tagCursor = db
								.rawQuery("select * from tag where tag_id =  ' "
										+ data_idString + " ' ", null);
						tag.add(com.tallenex.rsync.db.table.TagTable
								.cursor2Tag(tagCursor));
						break;
					case 4:
						Cursor attachmentCursor = db
								.rawQuery(
										"select * from attachment where attachment_id =  ' "
												+ data_idString + " ' ", null);
						attachment
								.add(com.tallenex.rsync.db.table.AttachmentTable
										.cursor2Attachment(attachmentCursor));
						break;
					default:
						break;
					}

				} while (mCursor.moveToNext());
			}
			Cursor categoryCursor = db.rawQuery("select * from category ", null);
			if (categoryCursor != null && categoryCursor.moveToFirst()) {
				do {
					category.add(com.tallenex.rsync.db.table.CategoryTable
							.cursor2Category(categoryCursor));
				} while (categoryCursor.moveToNext());
			}
			Cursor userCursor = db.rawQuery("select * from user ", null);
			if (userCursor != null && userCursor.moveToFirst()) {
				do {
					user.add(com.tallenex.rsync.db.table.UserTable
							.cursor2User(userCursor));
				} while (userCursor.moveToNext());
			}
		} catch (Exception e) {
		}
		return mCursor;
	}

	/**
	 * Writes the static lists back through the rsync table helpers: notes, tags, categories and
	 * attachments, in that order. The user list is not written. An exception stops the remaining
	 * inserts silently, and the returned cursor is always null.
	 */
	public synchronized Cursor setnewDatebase() {
		Cursor detailCursor = null;
		try {
			if (note != null) {
				for (int i = 0; i < note.size(); i++) {
					ContentValues cv = com.tallenex.rsync.db.table.NoteTable
							.makeContentValue(note.get(i), 1);
					db.insert("note", null, cv);
				}
			}
			if (tag != null) {
				for (int i = 0; i < tag.size(); i++) {
					ContentValues cv = com.tallenex.rsync.db.table.TagTable
							.makeContentValue(tag.get(i));
					db.insert("tag", null, cv);
				}
			}
			if (category != null) {
				for (int i = 0; i < category.size(); i++) {
					ContentValues cv = com.tallenex.rsync.db.table.CategoryTable
							.makeContentValue(category.get(i), 1);
					db.insert("category", null, cv);
				}
			}

			if (attachment != null) {
				for (int i = 0; i < attachment.size(); i++) {
					ContentValues cv = com.tallenex.rsync.db.table.AttachmentTable
							.makeContentValue(attachment.get(i), 1);
					db.insert("attachment", null, cv);
				}
			}
		} catch (Exception e) {
		}
		return detailCursor;
	}

	// ShareNote
	public synchronized int insertShareNote(com.tallenex.data.Note note) {

		// isExists(note) looks in the note table, not sharenote. The content stays in the
		// sharenote row as text, as updateShareNote writes it and parseCursorShortShare reads it,
		// and is indexed through the blackhouse variant.
		int result = -1;
		if (isExists(note)) {
			Log.i(TAG, note.note_id + "is exists.");
		} else {
			ContentValues contentValues = NoteTable.makeContentValue(note, 1);
			contentValues.put(NoteTable.CONTENT, note.content);
			long result_note = db.insert("sharenote", null, contentValues);
			// update virtual table
			if (result_note != -1 ) {
				updateVirtualTableForBlackHouse(note);
			}
			result = (int) result_note;
		}
		return result;
	}

	public synchronized Cursor queryShareNote() {
		String str2 = "select * from sharenote where deleted=0 order by update_time desc";
		Cursor cur2 = db.rawQuery(str2, null);
		return cur2;

	}

	/**
	 * @return number of notes not yet assigned to a user
	 */
	public synchronized int getTempNotes() {
		// Uses the same condition as the user update in updateUser, so this counts the notes that
		// method would hand to a user.
		String str = "select * from note where user_id = 0 and note_id != "
				+ Setting.DEFAULT_CREATE_NOTE_ID;
		Cursor cur = db.rawQuery(str, null);
		return cur.getCount();
	}

	public synchronized long queryLastTime() {
		// Takes the newest update_time among live shared notes and parses it with hours in the 1
		// to 24 range (kk). Returns 0 when MyUtils.dateFormat gives null, and epoch milliseconds
		// otherwise.
		String str2 = "select update_time from sharenote where deleted=0 order by update_time desc";
		Cursor cursor = db.rawQuery(str2, null);
		String update_time = null;
		if (cursor != null) {
			cursor.moveToFirst();
			if (cursor.getCount() > 0) {
				update_time = cursor.getString(cursor
						.getColumnIndex("update_time"));
			}
			cursor.close();
		}
		Date date = MyUtils.dateFormat("yyyy-MM-dd kk:mm:ss", update_time);
		return (date == null) ? 0 : date.getTime();
	}

	public synchronized void updateShareNote(String note_id, String content) {
		// Each apostrophe is replaced by the text char(39) before binding, so the stored content
		// holds that text. Only a non-deleted row is updated, and exceptions are swallowed.
		String contentStr = content.replace("'", "char(39)");
		try {
			String sql = "update sharenote set content = ? where deleted=0 and note_id = ?";
			db.execSQL(sql, new Object[] { contentStr, note_id });
		} catch (Exception e) {
		}
	}

	public synchronized Cursor queryShareNoteContent(String note_id) {
		String str = "select * from sharenote where deleted=0 and note_id = ?";
		Cursor cur = db.rawQuery(str, new String[] { note_id });
		return cur;
	}

	/**
	 * creates the fsearch full text search table
	 */
	public synchronized void create() {
		// Creates fsearch with the tokenizer named "custoken" through native code; the upserts,
		// deletes and searches on fsearch depend on this table existing.
		createVirtualTable(DATABASE_NAME, "custoken", "fsearch");
	}

	/**
	 * Each native method receives the database file path as db_file rather than the SQLiteDatabase
	 * handle; the implementations live in the library loaded by the static block.
	 */
	private native boolean isExists(String db_file, String note_id,String table_name);
	private native int updateContent(String db_file,String [] parms);
	private native int insertContent(String db_file,String sql_string,String [] parms);
	private native int deleteContent(String db_file,String note_id,String table_name);
	private native int createVirtualTable(String db_file,String tokenizer_name,String table_name);
	private native String [] search(String db_file, String search_words,String table_name,String size,String start,String noteCatID);
}
