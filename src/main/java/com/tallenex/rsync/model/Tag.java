/*
 * Mutable record of one tag: tagId, name, description, a noteId of the same type as Note.noteId,
 * userId, privacy and deleted markers, timestamps and a revision, all boxed and starting as null.
 */
package com.tallenex.rsync.model;

import java.util.Date;

public class Tag {

	private Long tagId;
	private String name;
	private String description;
	private Long noteId;
	private Integer userId;
	private Integer privacy;
	private Date createTime;
	private Date updateTime;
	/**
	 * deleted is an Integer, so unboxing it into an int while it is unset throws
	 * NullPointerException.
	 */
	private Integer deleted;
	/**
	 * revision can be read but has no setter, so a Tag built only through these accessors always
	 * reports null here.
	 */
	private Integer revision;

	public Long getTagId() {
		return tagId;
	}
	public void setTagId(Long tagId) {
		this.tagId = tagId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public Long getNoteId() {
		return noteId;
	}
	public void setNoteId(Long noteId) {
		this.noteId = noteId;
	}
	public Integer getUserId() {
		return userId;
	}
	public void setUserId(Integer userId) {
		this.userId = userId;
	}
	public Integer getPrivacy() {
		return privacy;
	}
	public void setPrivacy(Integer privacy) {
		this.privacy = privacy;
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
	public Integer getDeleted() {
		return deleted;
	}
	public void setDeleted(Integer deleted) {
		this.deleted = deleted;
	}
	public Integer getRevision() {
		return revision;
	}
}
