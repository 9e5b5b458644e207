/*
 * Builds a built-in welcome note and its detail record and writes both through the shared database
 * helper fetched in the constructor. The note row is inserted first. The detail follows, with an
 * HTML image tag pointing at a bundled asset, stored as bytes. The two rows are linked only by the
 * common note id taken from Setting.
 */
package com.tallenex.rsync;

import com.tallenex.rsync.db.IDbHelper;
import com.tallenex.rsync.db.impl.DbHelper;
import com.tallenex.rsync.model.Note;
import com.tallenex.rsync.model.NoteDetail;
import com.tallenex.rsync.util.StringUtil;
import com.tallenex.utils.Setting;

import java.util.Date;

public class CreateDefaultNote {
	private IDbHelper databaseHelper = null;

	public CreateDefaultNote() {
		databaseHelper = DbHelper.getInstance();
	}

	public void insertDefaultNote() {
		Note note = new Note();
		note.setCreateTime(new Date());
		note.setUpdateTime(new Date());
		note.setDeleted(0);
		note.setCategoryId(-1119L);
		note.setTitle("欢迎使用微笔记");
		note.setDescription("微笔记是微部落的实用插件，为微部落用户提供多种增值知识管理服务。");
		note.setNoteId(Setting.DEFAULT_CREATE_NOTE_ID);
		note.setUserId(0);
		note.setType(0);
		note.setPrivacy(0);
		databaseHelper.insertNote(note);
		NoteDetail detail = new NoteDetail();
		detail
				.setContent(StringUtil
						.String2bytes("<img src=\"file:///android_asset/default.jpg\">"));
		detail.setCreateTime(new Date());
		// Must equal the id set on the note above, or the detail row would not belong to the
		// welcome note.
		detail.setNoteId(Setting.DEFAULT_CREATE_NOTE_ID);
		detail.setUpdateTime(new Date());
		databaseHelper.insertDefaultNoteNoteDetail(detail);
	}
}
