/*
 * Keeps one SQLite database, opened from the path in Setting, behind a lazily created singleton,
 * and stores and reads the note-sync tables through it. saveRichNote upserts a note's row, its
 * detail, its resources and its attachments, in that order. The note, detail and attachment writes
 * happen only when the incoming update time is newer than the stored one. The ismodify column
 * drives uploads: the getUpload methods read flagged rows, updateAttachmentState and
 * updateResourceState set the flag to 2, and setCategoryFlag and setSyncCompleteFlag reset it to 0
 * while storing a new revision. Most failures are appended as text to the static
 * InfoConstants.Exception string rather than thrown.
 */
package com.tallenex.rsync.db.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.tallenex.rsync.db.IDbHelper;
import com.tallenex.rsync.db.table.AttachmentTable;
import com.tallenex.rsync.db.table.CategoryTable;
import com.tallenex.rsync.db.table.NoteDetailTable;
import com.tallenex.rsync.db.table.NoteRevisionTable;
import com.tallenex.rsync.db.table.NoteTable;
import com.tallenex.rsync.db.table.ResourceTable;
import com.tallenex.rsync.db.table.TagTable;
import com.tallenex.rsync.db.table.UserTable;
import com.tallenex.rsync.dto.LoginInfo;
import com.tallenex.rsync.dto.RichNote;
import com.tallenex.rsync.model.Attachment;
import com.tallenex.rsync.model.Category;
import com.tallenex.rsync.model.Note;
import com.tallenex.rsync.model.NoteDetail;
import com.tallenex.rsync.model.NoteRevision;
import com.tallenex.rsync.model.Resource;
import com.tallenex.rsync.model.Tag;
import com.tallenex.rsync.model.User;
import com.tallenex.utils.InfoConstants;
import com.tallenex.utils.Setting;
import com.tallenex.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Most data methods are synchronized on the single instance, so calls made through getInstance run
 * one at a time.
 */
public class DbHelper implements IDbHelper {

	private static final String TAG = "DatabaseHelper";

	/**
	 * Created on the first getInstance call, and replaced whenever the stored instance holds no
	 * open database.
	 */
	private static DbHelper instance = null;

	/**
	 * Stays null when the open throws; queryNote, closeDb and getInstance check it before use.
	 */
	private SQLiteDatabase db = null;

	/**
	 * Any exception from opening is swallowed, which leaves db null and makes the next getInstance
	 * call build a new helper.
	 */
	private DbHelper() {
		try {
			db = SQLiteDatabase.openOrCreateDatabase(Setting.DB_DIR_PATH
					+ Setting.DB_NAME, null);
		} catch (Exception e) {
		}
	}

	/**
	 * Static synchronization locks the class, which is a separate lock from the instance lock the
	 * data methods take.
	 */
	public synchronized static DbHelper getInstance() {
		// One shared instance once the database has opened; a failed open is tried again.
		return instance != null && instance.db != null ? instance : (instance = new DbHelper());
	}

	/**
	 * Neither db nor instance is cleared, so getInstance keeps returning this helper after the
	 * close.
	 */
	public void closeDb() {
		if (db != null) {
			db.close();
		}
	}

	@Override
	public synchronized void insertNote(Note note) {
		ContentValues contentValue = null;
		// Passes 0 as the second argument, where the bulk insert methods further down pass 1.
		contentValue = NoteTable.makeContentValue(note, 0);
		// SQLiteDatabase.insert returns the new row id or -1 on failure, and only the verbose log
		// records which one it was.
		Log.v(TAG, String.valueOf(db.insert("note", null,
				contentValue)));
	}
	
	@Override
	public void insertDefaultNoteNoteDetail(NoteDetail notedetail){
		ContentValues contentValue = null;
		contentValue = NoteDetailTable.makeContentValue(notedetail, 0);
		Log.v(TAG, String.valueOf(db.insert(NoteDetailTable.TABLE_NAME, null,
				contentValue)));
	}

	@Override
	public synchronized Note queryNote(long noteId) {

		// Rows marked deleted are excluded, so a deleted note is looked up as if it were absent.
		String sql_query_note = "select * from note where deleted = 0 and note_id = "
				+ noteId;
		Note note = null;

		if (db != null) {
			Cursor cursor = db.rawQuery(sql_query_note, null);
			note = NoteTable.cursor2Note(cursor);
			Log.v(TAG, note.getTitle());
			if (cursor != null) {
				cursor.close();
			}
		}

		return note;
	}

	@Override
	public synchronized int queryMaxRevision(int uid) {
		return 0;
	}

	@Override
	public synchronized boolean createOrUpdateUser(LoginInfo info) {
		return false;
	}

	/*
	 * 更新本地分类表
	 */
	@Override
	public synchronized void createOrUpdateCategoryList(List<Category> cateList) {
		// A null or empty list leaves the table untouched and appends a message instead.
		if (cateList == null || cateList.size() == 0) {
			InfoConstants.Exception = InfoConstants.Exception +"\n"+InfoConstants.Exceptions + "\t代码所在类：Dbhelper"
					+ "\n\t"+"代码所在行：112" + "\n\t异常信息：分类列表为空";
			return;
		}
		ContentValues cv = null;
		long cid;
		for (Category cate : cateList) {
			boolean success = true;
			cid = cate.getCatId();
			// Each category is first updated by cat_id and inserted only if no row matched. For
			// example, an existing cat 5 gives an update count of 1 and no insert, while a new cat
			// 9 gives 0 and is then inserted. A failed insert is recorded and the loop moves on to
			// the next category.
			cv = CategoryTable.makeContentValue(cate, 0);
			// 更新
			int updateCount = db.update("category", cv,
					"cat_id=" + String.valueOf(cid), null);
			if (updateCount == 0) {
				// 插入
				if (-1 == db.insert("category", null, cv)) {
					success = false;
				}
			}
			if (success == false) {
			    InfoConstants.Exception = InfoConstants.Exception +"\n"+InfoConstants.Exceptions+ "\t代码所在类：Dbhelper"
						+ "\n\t"+"代码所在行：128" + "\n\t异常信息：建立或更新分类表异常";
			}
		}
	}

	/*
	 * 本地保存
	 */
	@Override
	public synchronized int saveNoteRevision(List<NoteRevision> nrList) {
		// Starts at -1, so a null or empty list returns -1. For revisions 3, 7 and 5 it returns 7.
		int maxRevision=-1;
		if (nrList == null) {
            InfoConstants.Exception = InfoConstants.Exception +"\n"+InfoConstants.Exceptions + "\t代码所在类：DbHelper"
					+ "\n\t"+"代码所在行：141" + "\n\t异常信息：nrList为空";
			return maxRevision;
		}
		long noteId;
		// All inserts share one transaction. An insert that returns -1 is only recorded. A thrown
		// exception skips setTransactionSuccessful, so endTransaction rolls back every row, yet
		// the maximum seen so far is still returned.
		db.beginTransaction();
		try {
			for (NoteRevision nr : nrList) {
				if(maxRevision<nr.getMaxRevision()){
					maxRevision=nr.getMaxRevision();
				}
				ContentValues cv = NoteRevisionTable.buildContentValue(nr);
				noteId = db.insert("note_revision", null, cv);
				if (noteId == -1) {
					InfoConstants.Exception = InfoConstants.Exception +"\n"+InfoConstants.Exceptions
							+ "\t代码所在类：DbHelper" + "\n\t"+"代码所在行：159"
							+ "\n\t异常信息：noteRevision插入失败";
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		return maxRevision;
	}

	/*
	 * 查询所有的笔记id和自动备份的修订号
	 */
	@Override
	public synchronized List<NoteRevision> queryNoteRevision() {
		List<NoteRevision> list;
		String sql = "select note_id,max_revision from note_revision";
		Cursor cur = db.rawQuery(sql, null);
		if (cur != null && cur.moveToFirst()) {
			list = new ArrayList<NoteRevision>();
			do {
				long noteId = cur.getLong(cur
						.getColumnIndex("note_id"));
				int rev = cur.getInt(cur
						.getColumnIndex("max_revision"));

				NoteRevision nr = new NoteRevision();
				nr.setNoteId(noteId);
				nr.setMaxRevision(rev);
				list.add(nr);
			} while (cur.moveToNext());
			cur.close();
		} else {
			// Collections.emptyList is immutable, so callers must not add to the result when no
			// rows exist.
			list = Collections.emptyList();
		}
		return list;
	}

	/*
	 * 查询单个笔记的修订号
	 */
	@Override
	public synchronized NoteRevision queryNoteRevision(long id) {
		NoteRevision revision = null;
		// Every matching row is read, but only the first is returned; null is returned when the
		// note has no revision row.
		String sql = "select note_id,max_revision from note_revision where note_id = " + id;
		Cursor cur = db.rawQuery(sql, null);
		if (cur != null && cur.moveToFirst()) {
			List<NoteRevision> nrList = new ArrayList<NoteRevision>();
			do {
				long noteId = cur.getLong(cur
						.getColumnIndex("note_id"));
				int rev = cur.getInt(cur
						.getColumnIndex("max_revision"));

				NoteRevision nr = new NoteRevision();
				nr.setNoteId(noteId);
				nr.setMaxRevision(rev);

				nrList.add(nr);

			} while (cur.moveToNext());
			cur.close();
			revision = nrList.get(0);
		}
		return revision;
	}

	/*
	 * 保存笔记
	 */
	@Override
	public synchronized void saveRichNote(RichNote richNote) {
		// Each step handles its own null or empty part, so a RichNote carrying only some parts
		// writes just those.
		if (richNote != null) {
			createOrUpdateNote(richNote.getNote());
			createOrUpdateDetail(richNote.getDetail());
			createOrUpdateResList(richNote.getResList());
			createOrUpdateAttList(richNote.getAttList());
		}

	}
	
	/**
	 * The whole list is treated as one note's attachments: the note id and update time come from
	 * the first element, and the stored time comes from the first row found for that note.
	 */
	private synchronized void createOrUpdateAttList(List<Attachment> attList){
		if (attList == null || attList.size() == 0) {
			return;
		}
		Date dateModify = null;

		Cursor cur = db.rawQuery("select update_time from attachment where note_id = "
				+ attList.get(0).getNoteId(), null);
		if (cur != null && cur.moveToFirst()) {
			dateModify = Utils.parseDate(cur.getString(0));
			cur.close();
		}

		// 笔记不存在或自动保存日期最新时执行插入，更新操作
		if (dateModify == null
				|| (dateModify.getTime() < attList.get(0).getUpdateTime()
						.getTime())) {
			List<Long> aidList; // 附件的笔记的id列表
			long aid; // 附件id
			ContentValues attCv;
			// Ids already stored for the note decide update versus insert. The long aid is boxed
			// to Long for contains, and Long.equals compares values.
			aidList = queryAttIdList(attList.get(0).getNoteId());

			for (Attachment att : attList) {
				attCv = AttachmentTable.makeContentValue(att, 0);
				aid = att.getAttachmentId();

				if (aidList.contains(aid)) {// 有附件记录
					int updateCount = db.update("attachment",
							attCv, "attachment_id=" + aid,
							null);
					if (updateCount == 0) {
						InfoConstants.Exception = InfoConstants.Exception +"\n"+InfoConstants.Exceptions
								+ "\t代码所在类：DbHpler" + "\n\t"+"代码所在行：239"
								+ "\n\t异常信息：更新Attachment失败";
					}
				} else { // 无附件记录
					if (-1 == db.insert("attachment", null, attCv)) {
					    InfoConstants.Exception = InfoConstants.Exception +"\n"+InfoConstants.Exceptions
								+ "\t代码所在类：DbHpler" + "\n\t"+"代码所在行：245"
								+ "\n\t异常信息：插入Attachment失败";
					}
				}
			}
		}
	}
	
	/**
	 * Takes a different Attachment type and upserts just that one attachment. The choice between
	 * update and insert depends only on whether its id is already stored for its note.
	 */
	@Override
	public synchronized void createOrUpdateAttLists(com.tallenex.data.Attachment att){
		if (att == null) {
			return;
		}

		Cursor cur = db.rawQuery("select update_time from attachment where note_id = "
				+ att.getNote_id(), null);
		if (cur != null && cur.moveToFirst()) {
			Utils.parseDate(cur.getString(0));
			cur.close();
		}

		List<Long> aidList; // 附件的笔记的id列表
		long aid; // 附件id
		ContentValues attCv;
		aidList = queryAttIdList(att.getNote_id());

		attCv = AttachmentTable.makeContentValues(att, 0);
		aid = att.getAttachment_id();

		if (aidList.contains(aid)) {// 有附件记录
			int updateCount = db.update("attachment",
					attCv, "attachment_id=" + aid,
					null);
			if (updateCount == 0) {
				InfoConstants.Exception = InfoConstants.Exception +"\n"+InfoConstants.Exceptions
						+ "\t代码所在类：DbHpler" + "\n\t"+"代码所在行：273"
						+ "\n\t异常信息：更新attachment失败";
			}
		} else { // 无附件记录
			if (-1 == db.insert("attachment", null, attCv)) {
				InfoConstants.Exception = InfoConstants.Exception +"\n"+InfoConstants.Exceptions
						+ "\t代码所在类：DbHpler" + "\n\t"+"代码所在行：278"
						+ "\n\t异常信息：插入attachment失败";
			}
		}
	}
	
	/**
	 * Returns an immutable empty list when the note has no attachments; callers only test
	 * membership.
	 */
	private synchronized List<Long> queryAttIdList(long noteId) {
		Cursor cur;
		cur = db.rawQuery("select attachment_id from attachment where note_id="
				+ noteId, null);
		List<Long> list;
		if (cur != null && cur.moveToFirst()) {
			list = new ArrayList<Long>();
			long aid=0;
			do {
				aid = cur.getLong(cur
						.getColumnIndex("attachment_id"));
				list.add(aid);
			} while (cur.moveToNext());
			cur.close();
		} else {
			list = Collections.emptyList();
		}
		return list;
	}

	/**
	 * Resources are matched on note_id plus name, with no update-time check, so every resource in
	 * the list is written.
	 */
	private synchronized void createOrUpdateResList(
			List<Resource> resList) {
		if (resList == null || resList.size() == 0) {
			return;
		}
		ContentValues resCv;
		long nid ;
		String name;
		for (Resource res : resList) {
			resCv = ResourceTable.makeContentValue(res, 0);
			name = res.getName();
			nid = res.getNoteId();
			// 名称作为参数绑定，避免名称中的引号破坏语句
			int updateCount = db.update("resource", resCv,
					"note_id=" +nid+ " and name=?",
					new String[] { String.valueOf(name) });
			if (updateCount == 0) {
				if (-1 == db.insert("resource", null, resCv)) {
					InfoConstants.Exception = InfoConstants.Exception +"\n"+InfoConstants.Exceptions
							+ "\t代码所在类：DbHpler" + "\n\t"+"代码所在行：311"
							+ "\n\t异常信息：插入Resource失败";
				}
			}
		}
	}
	
	// 暂时不使用改方法
	@SuppressWarnings("unused")
	private synchronized void createOrUpdateTagList(List<Tag> tagList) {
		if (tagList == null || tagList.size() == 0) {
			return;
		}
		long tid;
		List<Long> tidList;
		ContentValues tagCv;
		tidList = queryTidList(tagList.get(0).getNoteId());
		for (Tag tag : tagList) {
			int updateCount = 0;
			tagCv = TagTable.makeContentValue(tag);
			tid = tag.getTagId();
			if (tidList.contains(tid)) {// 存在未被删除的tag记录，更新）
				updateCount = db.update("tag", tagCv,
						"tag_id=" + tid, null);
				if (updateCount == 0) {
					InfoConstants.Exception = InfoConstants.Exception +"\n"+InfoConstants.Exceptions
							+ "\t代码所在类：DbHpler" + "\n\t"+"代码所在行：328"
							+ "\n\t异常信息：更新Tag失败";
				}
			} else {// 不存在（插入）
				if (-1 == db.insert("tag", null, tagCv)) {
					InfoConstants.Exception = InfoConstants.Exception +"\n"+InfoConstants.Exceptions
							+ "\t代码所在类：DbHpler" + "\n\t"+"代码所在行：334"
							+ "\n\t异常信息：插入Tag失败";
				}
			}
		}
	}
	
	private synchronized List<Long> queryTidList(long noteId) {
		String sql = "select note_id from tag where note_id="
				+ noteId;
		Cursor cur;
		cur = db.rawQuery(sql, null);
		List<Long> list;
		if (cur != null && cur.moveToFirst()) {
			list = new ArrayList<Long>();
			long tid=0;
			do {
				tid = cur.getLong(cur.getColumnIndex("note_id"));
				list.add(tid);
			} while (cur.moveToNext());
			cur.close();
		} else {
			list = Collections.emptyList();
		}
		return list;
	}
	
	/**
	 * The detail row is keyed by note_id alone and gated by the same newer-time rule as the note
	 * row.
	 */
	private synchronized void createOrUpdateDetail(NoteDetail detail) {
		if (detail == null) {
			return;
		}
		Date dateModify = null;
		String sql = "select update_time from "
				+ NoteDetailTable.TABLE_NAME + " where note_id = " + detail.getNoteId();
		Cursor cur = db.rawQuery(sql, null);
		if (cur != null && cur.moveToFirst()) {
			dateModify = Utils.parseDate(cur.getString(0));
			cur.close();
		}
		// 笔记不存在或自动保存日期最新时执行插入或更新
		if (dateModify == null
				|| (dateModify.getTime() < detail.getUpdateTime()
						.getTime())) {
			ContentValues detailCv = NoteDetailTable.makeContentValue(
					detail, 0);
			int updateCount = db.update(NoteDetailTable.TABLE_NAME,
					detailCv,
					"note_id=" + detail.getNoteId(),
					null);
			// 如果更新数为0，则插入
			if (updateCount == 0) {
				// Reached only when the update matched no row for this note_id.
				if (-1 == db.insert(NoteDetailTable.TABLE_NAME, null,
						detailCv)) {
					InfoConstants.Exception = InfoConstants.Exception +"\n"+InfoConstants.Exceptions
							+ "\t代码所在类：DbHpler" + "\n\t"+"代码所在行：373"
							+ "\n\t异常信息：插入notedetail失败";
				}
			}
		}
	}
	
	/**
	 * Writes only when no row exists or the stored update_time is strictly earlier. A stored 12:00
	 * with an incoming 11:59 is skipped, so an older copy never overwrites a newer one.
	 */
	private synchronized void createOrUpdateNote(Note note) {
		if (note == null) {
			return;
		}

		Date dateModify = null;
		String sql = "select update_time from note where note_id = "
				+ note.getNoteId();
		Cursor cur = db.rawQuery(sql, null);
		if (cur != null && cur.moveToFirst()) {
			dateModify = Utils.parseDate(cur.getString(0));
			cur.close();
		}
		// 笔记不存在或自动保存日期最新时执行插入或更新
		if (dateModify == null
				|| (dateModify.getTime() < note.getUpdateTime().getTime())) {
			ContentValues cv = NoteTable.makeContentValue(note, 0);
			int updateCount = db.update("note", cv,
					"note_id=" + note.getNoteId(), null);
			// 如果更新数为0，则插入
			if (updateCount == 0) {
				if (-1 == db.insert("note", null, cv)) {
					InfoConstants.Exception = InfoConstants.Exception +"\n"+InfoConstants.Exceptions
							+ "\t代码所在类：DbHpler" + "\n\t"+"代码所在行：398"
							+ "\n\t异常信息：插入note失败";
				}
			}
		}
	}
	
	/**
	 * 清空该笔记的修改列表的备份信息，包括单个笔记的不同修订版
	 * 
	 * @param noteId
	 */
	@Override
	public synchronized void clearSyncDownloadList(Long noteId) {
		// A null noteId concatenates as "note_id = null", which SQL never treats as true, so
		// nothing is deleted.
		String sql = "DELETE FROM note_revision where note_id = " + noteId;
		db.execSQL(sql);
	}
	
	/**
	 * 获取笔记的最大修订号
	 * 
	 * @param table
	 * @param noteId
	 * @return
	 */
	@Override
	public synchronized int getRevision(String table, Long noteId) {
		int revision;
		Cursor cur = db.rawQuery("select revision from " + table
				+ " where note_id=" + noteId, null);
		if (cur != null && cur.moveToFirst()) {
			revision = cur.getInt(cur.getColumnIndex("revision"));
			cur.close();
		} else {
			revision = 0;
		}
		return revision;
	}
	
	@Override
	public synchronized ArrayList<Category> getUploadCategory(int userId) {
		ArrayList<Category> list = null;
		Cursor cur = db.rawQuery("select * from category where ismodify = 1 and user_id = "
				+ userId, null);
		if (cur != null && cur.moveToFirst()) {
			list = new ArrayList<Category>();
			do {
				list.add(CategoryTable.cursor2Category(cur));
			} while (cur.moveToNext());
			cur.close();
		}
		return list;
	}
	
	@Override
	public synchronized ArrayList<Attachment> getUploadAttachment() {
		// Null when no attachment has ismodify 1.
		ArrayList<Attachment> list = null;
		Cursor cur = db.rawQuery("select * from attachment where ismodify = 1" , null);
		if (cur != null && cur.moveToFirst()) {
			list = new ArrayList<Attachment>();
			do {
				list.add(AttachmentTable.cursor2Attachment(cur));
			} while (cur.moveToNext());
			cur.close();
		}
		return list;
	}
	
	@Override
	public synchronized ArrayList<Resource> getUploadResource() {
		// Null when no resource has ismodify 1.
		ArrayList<Resource> list = null;
		Cursor cur = db.rawQuery("select * from resource where ismodify = 1" , null);
		if (cur != null && cur.moveToFirst()) {
			list = new ArrayList<Resource>();
			do {
				list.add(ResourceTable.cursor2Resource(cur));
			} while (cur.moveToNext());
			cur.close();
		}
		return list;
	}
	
	@Override
	public synchronized ArrayList<RichNote> getUploadRichnote() {
		Cursor cur1 = db.rawQuery("select * from note where ismodify = 1" , null);
		Cursor cur2 = db.rawQuery("select * from " + NoteDetailTable.TABLE_NAME
				+ " where ismodify = 1" , null);
		Cursor cur3 = db.rawQuery("select * from attachment where ismodify = 2" , null);
		Cursor cur4 = db.rawQuery("select * from resource where ismodify = 2" , null);
		ArrayList<RichNote> list = new ArrayList<RichNote>();
		if(cur1 != null && cur1.moveToFirst()){
			do{
			    RichNote richNote = new RichNote();
		    	richNote.setNote(NoteTable.cursor2Note(cur1));
		    	list.add(richNote);
		    	// The static counter grows by one per modified note and is never reset here, so it
		    	// accumulates across calls.
		    	InfoConstants.syncUploadNoteCount ++;
			}while (cur1.moveToNext());
			cur1.close();
		}
		if(cur2 != null && cur2.moveToFirst()){
			do{
			    RichNote richNote = new RichNote();
		    	richNote.setDetail(NoteDetailTable.cursor2NoteDetail(cur2));
		    	list.add(richNote);
			}while (cur2.moveToNext());
			cur2.close();
		}
		if(cur3 != null && cur3.moveToFirst()){
			ArrayList<Attachment> attList = new ArrayList<Attachment>();
			RichNote richNote = new RichNote();
			do{
				attList.add(AttachmentTable.cursor2Attachment(cur3));
			}while (cur3.moveToNext());
			richNote.setAttList(attList);
			list.add(richNote);
			cur3.close();
		}
		if(cur4 != null && cur4.moveToFirst()){
			ArrayList<Resource> resList = new ArrayList<Resource>();
			RichNote richNote = new RichNote();
			do{
				resList.add(ResourceTable.cursor2Resource(cur4));
			}while (cur4.moveToNext());
			richNote.setResList(resList);
			list.add(richNote);
			cur4.close();
		}
		return list;
		
	}
	
	@Override
	public synchronized void updateAttachmentState(long attaId) {
		// Flag 2 is the value getUploadRichnote reads for attachments, and setSyncCompleteFlag
		// later resets it to 0.
		String sql = "update attachment SET ismodify = 2 where attachment_id = "+attaId;
		db.execSQL(sql);
	}
	
	@Override
	public synchronized void updateResourceState(long noteId) {
		// Marks every resource of the note, not a single resource, and records any SQL error
		// instead of throwing it.
		String sql = "update resource SET ismodify = 2 where note_id = "+noteId;
		try{
		db.execSQL(sql);
		}catch(Exception e){
			InfoConstants.Exception = InfoConstants.Exception +"\n"+InfoConstants.Exceptions
					+ "\t代码所在类：DbHepler" + "\n\t"+"代码所在行：542"
					+ "\n\t异常信息："+e;
		}
	}
	
	/**
	 * 更新分类修改状态，同时更新修订号
	 * 
	 * @param cateId
	 * @param maxRevision
	 */
	@Override
	public synchronized void setCategoryFlag(long cateId, int maxRevision) {
		// Clears the category's flag and stores the given revision in one statement, so
		// getUploadCategory no longer returns it.
		String sql = "update category SET ismodify = 0, revision = "
				+ maxRevision + " where cat_id = " + cateId;
		try {
			db.execSQL(sql);
		} catch (Exception e) {
			InfoConstants.Exception = InfoConstants.Exception +"\n"+InfoConstants.Exceptions
					+ "\t代码所在类：DbHepler" + "\n\t"+"代码所在行：554" + "\n\t异常信息："
					+ e;
		}

	}
	
	/**
	 * 更新同步所有类的完成标志，同时更新修订号
	 * 
	 * @param noteId
	 * @param maxRevision
	 */
	@Override
	public synchronized void setSyncCompleteFlag(long noteId, int maxRevision) {
		String sql1 = "update note SET ismodify = 0, revision = "
				+ maxRevision + " where note_id = " + noteId;
		String sql2 = "update "+NoteDetailTable.TABLE_NAME+" SET ismodify = 0, revision = "
				+ maxRevision + " where note_id = " + noteId;
		String sql3 = "update attachment SET ismodify = 0, revision = "
				+ maxRevision + " where note_id = " + noteId;
		String sql4 = "update resource SET ismodify = 0, revision = "
				+ maxRevision + " where note_id = " + noteId;
		// The four updates commit together. An exception in any of them rolls back all four and is
		// swallowed without a record.
		db.beginTransaction();
		try {
			db.execSQL(sql1);
			db.execSQL(sql2);
			db.execSQL(sql3);
			db.execSQL(sql4);
			db.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			db.endTransaction();
		}
	}
	
	@Override
	public synchronized void clearDefaultCategory(){
		// When the default id is already 1, nothing is merged or deleted.
		if(Setting.DEFAULT_CATEGORY_ID == 1){
			return;
		}
		// The default category is itself among the rows this query returns, and its notes are
		// simply reassigned to the id they already have.
		String sql = "select * from category where name = '默认分类' and user_id = " + Setting.USER_ID;
		Cursor cur = db.rawQuery(sql, null);
		if(cur != null && cur.moveToFirst()){
			do{
				long catId = cur.getLong(cur.getColumnIndex("cat_id"));
				String sql1 = "update note set category_id = " + Setting.DEFAULT_CATEGORY_ID
				+ " where category_id = " + catId + " and user_id = " + Setting.USER_ID;
				db.execSQL(sql1);
			}while(cur.moveToNext());
			cur.close();
		}
		// Notes are moved before the delete, so none is left pointing at a category id that no
		// longer exists.
		String sql2 = "delete from category where name = '默认分类' and cat_id is not "
				+ Setting.DEFAULT_CATEGORY_ID + " and user_id = " + Setting.USER_ID;
		db.execSQL(sql2);
	}

	/**
	 * Rows are inserted one at a time without a transaction, and insert results are ignored, so a
	 * failed row is skipped silently.
	 */
	@Override
	public synchronized void insertNotes(List<Note> note) {
		if (note != null) {
			for (int i = 0; i < note.size(); i++) {
				ContentValues contentValue = NoteTable.makeContentValue(
						note.get(i), 1);
				db.insert("note", null, contentValue);
			}
		}
	}

	@Override
	public synchronized void insertTags(List<Tag> tags) {
		if (tags != null) {
			for (int i = 0; i < tags.size(); i++) {
				ContentValues contentValue = TagTable.makeContentValue(tags
						.get(i));
				db.insert("tag", null, contentValue);
			}
		}
	}

	@Override
	public synchronized void insertCategorys(List<Category> categorys) {
		if (categorys != null) {
			for (int i = 0; i < categorys.size(); i++) {
				ContentValues contentValue = CategoryTable.makeContentValue(
						categorys.get(i), 1);
				db.insert("category", null, contentValue);
			}
		}
	}

	@Override
	public synchronized void insertAttachments(List<Attachment> attachments) {
		if (attachments != null) {
			for (int i = 0; i < attachments.size(); i++) {
				ContentValues contentValue = AttachmentTable
						.makeContentValue(attachments.get(i), 1);
				db.insert("attachment", null, contentValue);
			}
		}

	}

	@Override
	public synchronized void insertUsers(List<User> users) {
		if (users != null) {
			for (int i = 0; i < users.size(); i++) {
				ContentValues contentValue = UserTable.makeContentValue(users
						.get(i));
				db.insert("user", null, contentValue);
			}
		}
	}

	@Override
	public synchronized void insertNoteRevisions(List<Note> note) {
		if (note != null) {
			for (int i = 0; i < note.size(); i++) {
				// Each revision row is built from the note id alone.
				ContentValues contentValue = NoteRevisionTable
						.makeContentValue(note.get(i).getNoteId());
				db.insert("note_revision", null, contentValue);
			}
		}
	}
	
	@Override
	public synchronized void insertNoteDeTail(List<Note> note) {
		if (note != null) {
			for (int i = 0; i < note.size(); i++) {
				// Each detail row is built directly from the Note object, not from a NoteDetail.
				ContentValues contentValue = NoteDetailTable
						.makeContentValue(note.get(i));
				db.insert(NoteDetailTable.TABLE_NAME, null, contentValue);
			}
		}
	}

}
