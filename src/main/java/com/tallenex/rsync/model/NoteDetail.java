/*
 * Holds a note's content bytes with its noteId, timestamps and revision, separately from the Note
 * record, which has its own content field.
 */
package com.tallenex.rsync.model;

import java.util.Date;

public class NoteDetail {

	private Long noteId;
	/**
	 * The array is stored and returned by reference, so edits to it after setContent or getContent
	 * alter this detail's content.
	 */
	private byte[] content;
	private Date createTime;
	private Date updateTime;
	private Integer revision;

	public Long getNoteId() {
		return noteId;
	}
	public void setNoteId(Long noteId) {
		this.noteId = noteId;
	}
	public byte[] getContent() {
		return content;
	}
	public void setContent(byte[] content) {
		this.content = content;
	}
	public Date getCreateTime() {
		return createTime;
	}
	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
	public Date getUpdateTime() {
		return updateTime;
	}
	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}
	public Integer getRevision() {
		return revision;
	}
	public void setRevision(Integer revision) {
		this.revision = revision;
	}
}
