/*
 * Bundles one note's parts (its Note record, its NoteDetail, and its Resource and Attachment
 * lists) together with an APIResult.
 */
package com.tallenex.rsync.dto;

import com.tallenex.rsync.model.Attachment;
import com.tallenex.rsync.model.Note;
import com.tallenex.rsync.model.NoteDetail;
import com.tallenex.rsync.model.Resource;

import java.util.List;

public class RichNote {

	/**
	 * Has a getter but no setter, so code here never assigns it and it starts as null.
	 */
	private APIResult result;
	private Note note;
	private NoteDetail detail;
	private List<Resource> resList;
	private List<Attachment> attList;

	public APIResult getResult() {
		return result;
	}
	public Note getNote() {
		return note;
	}
	public void setNote(Note note) {
		this.note = note;
	}
	public NoteDetail getDetail() {
		return detail;
	}
	public void setDetail(NoteDetail detail) {
		this.detail = detail;
	}
	public List<Resource> getResList() {
		return resList;
	}
	public void setResList(List<Resource> resList) {
		this.resList = resList;
	}
	public List<Attachment> getAttList() {
		return attList;
	}
	public void setAttList(List<Attachment> attList) {
		this.attList = attList;
	}
}
