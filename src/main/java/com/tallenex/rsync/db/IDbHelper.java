package com.tallenex.rsync.db;

import com.tallenex.data.Attachment;
import com.tallenex.rsync.dto.LoginInfo;
import com.tallenex.rsync.dto.RichNote;
import com.tallenex.rsync.model.Category;
import com.tallenex.rsync.model.Note;
import com.tallenex.rsync.model.NoteDetail;
import com.tallenex.rsync.model.NoteRevision;
import com.tallenex.rsync.model.Resource;
import com.tallenex.rsync.model.Tag;
import com.tallenex.rsync.model.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Local database access used by sync. Two Attachment types appear here: createOrUpdateAttLists
 * takes com.tallenex.data.Attachment, while getUploadAttachment and insertAttachments use
 * the rsync model Attachment.
 */
public interface IDbHelper {

	/**
	 * query user and update.
	 * 
	 * @param loginInfo
	 * @return
	 */
	public boolean createOrUpdateUser(LoginInfo loginInfo);

	/**
	 * query category and update
	 * 
	 * @param list
	 */
	public void createOrUpdateCategoryList(List<Category> list);

	/**
	 * query attachment and update
	 * 
	 * @param attachment
	 */
	public void createOrUpdateAttLists(Attachment attachment);

	/**
	 * set category upload flag
	 * 
	 * @param cateId
	 * @param maxRevision
	 */
	public void setCategoryFlag(long cateId, int maxRevision);

	/**
	 * get upload category
	 */
	public ArrayList<Category> getUploadCategory(int userId);

	/**
	 * get upload attachment
	 * @return
	 */
	public ArrayList<com.tallenex.rsync.model.Attachment> getUploadAttachment();

	/**
	 * get upload resource
	 * 
	 * @return
	 */
	public ArrayList<Resource> getUploadResource();

	/**
	 * get upload richnote
	 * @return
	 */
	public ArrayList<RichNote> getUploadRichnote();

	/**
	 * insert notes
	 * 
	 * @param notes
	 */
	public void insertNotes(List<Note> notes);
	
	/**
	 * query note
	 * @param id
	 * @return
	 */
	public Note queryNote(long id);

	public void insertUsers(List<User> users);

	public void insertCategorys(List<Category> categorys);

	public void insertTags(List<Tag> tags);

	public void insertAttachments(List<com.tallenex.rsync.model.Attachment> attachments);

	/**
	 * Takes Note objects rather than NoteDetail. NoteDetailTable.makeContentValue(Note) builds a
	 * detail row from a Note.
	 */
	public void insertNoteDeTail(List<Note> detail);
	//***********************************Note revision ***************************//
	

	/**
	 * query all notes revision
	 * @return
	 */
	public List<NoteRevision> queryNoteRevision();
	
	
	/**
	 * query a note revision
	 * @param noteId
	 * @return
	 */
	public NoteRevision queryNoteRevision(long noteId);
	
	/**
	 * query max revision
	 * @param revision
	 * @return
	 */
	public int queryMaxRevision(int revision);
	
	/**
	 * save note revisions
	 * @param noteRevisions
	 */
	public int saveNoteRevision(List<NoteRevision> noteRevisions);

	public void saveRichNote(RichNote richNote);
	
	
	public void insertDefaultNoteNoteDetail(NoteDetail noteDetail);
	
	/**
	 * clear default category
	 */
	public void clearDefaultCategory();

	/**
	 * get Revision depending on table and id.
	 * @param table
	 * @param id
	 * @return revision
	 */
	public int getRevision(String table,Long id);
	
	public void clearSyncDownloadList(Long noteId);
	
	public void setSyncCompleteFlag(long noteId,int maxRevision);
	
	public void insertNoteRevisions(List<Note> list);
	
	public void insertNote(Note note);
	
	public void updateAttachmentState(long attaId);
	
	public void updateResourceState(long noteId);
	
}
