/*
 * Mutable record of one attachment: attachmentId, a noteId of the same type as Note.noteId, server
 * and client paths, a name, a Float size, a deletion marker, timestamps and a revision.
 */
package com.tallenex.rsync.model;

import java.util.Date;

public class Attachment {

	/**
	 * All fields are boxed types that start as null; unboxing an unset one, for example assigning
	 * getSize() to a float, throws NullPointerException.
	 */
	private Long attachmentId;
	private Long noteId;
	private Date createTime;
	private String serverPath;
	private String clientPath;
	private String name;
	private Float size;
	/**
	 * deleted is an Integer, not a Boolean, so any int value can be stored, and this class gives
	 * no meaning to particular values.
	 */
	private Integer deleted;
	private Date updateTime;
	private Integer revision;

	public Long getAttachmentId() {
		return attachmentId;
	}
	public void setAttachmentId(Long attachmentId) {
		this.attachmentId = attachmentId;
	}
	public Long getNoteId() {
		return noteId;
	}
	public void setNoteId(Long noteId) {
		this.noteId = noteId;
	}
	public Date getCreateTime() {
		return createTime;
	}
	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
	public String getServerPath() {
		return serverPath;
	}
	public void setServerPath(String serverPath) {
		this.serverPath = serverPath;
	}
	public String getClientPath() {
		return clientPath;
	}
	public void setClientPath(String clientPath) {
		this.clientPath = clientPath;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public Float getSize() {
		return size;
	}
	public void setSize(Float size) {
		this.size = size;
	}
	public Integer getDeleted() {
		return deleted;
	}
	public void setDeleted(Integer deleted) {
		this.deleted = deleted;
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
