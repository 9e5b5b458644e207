/*
 * Holds a note id, five revision numbers, a maximum revision and an update time, with a getter and
 * setter for each. All are boxed types that stay null until set. HttpUtil.queryRichNote needs a
 * non-null noteId and passes the instance to XMLUtil.buildNoteRevisionXML to build its request.
 */
package com.tallenex.rsync.model;

import java.util.Date;

public class NoteRevision {

	/**
	 * Needs a value for queryRichNote to send anything; if it is null, that method returns null
	 * without a request.
	 */
	private Long noteId;
	private Integer noteRevision;
	private Integer detailRevision;
	private Integer tagRevision;
	private Integer attRevision;
	private Integer resRevision;
	/**
	 * Stored on its own; nothing in this class derives it from the other revision fields.
	 */
	private Integer maxRevision;
	private Date updateTime;
	
	public Long getNoteId() {
		return noteId;
	}
	public void setNoteId(Long noteId) {
		this.noteId = noteId;
	}
	public Integer getNoteRevision() {
		return noteRevision;
	}
	public void setNoteRevision(Integer noteRevision) {
		this.noteRevision = noteRevision;
	}
	public Integer getDetailRevision() {
		return detailRevision;
	}
	public void setDetailRevision(Integer detailRevision) {
		this.detailRevision = detailRevision;
	}
	public Integer getTagRevision() {
		return tagRevision;
	}
	public void setTagRevision(Integer tagRevision) {
		this.tagRevision = tagRevision;
	}
	public Integer getAttRevision() {
		return attRevision;
	}
	public void setAttRevision(Integer attRevision) {
		this.attRevision = attRevision;
	}
	public Integer getResRevision() {
		return resRevision;
	}
	public void setResRevision(Integer resRevision) {
		this.resRevision = resRevision;
	}
	public Integer getMaxRevision() {
		return maxRevision;
	}
	public void setMaxRevision(Integer maxRevision) {
		this.maxRevision = maxRevision;
	}
	public Date getUpdateTime() {
		return updateTime;
	}
	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}
}
