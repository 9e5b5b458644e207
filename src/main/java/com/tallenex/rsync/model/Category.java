/*
 * Mutable record of a category: catId, name, description, userId, parentId, privacy and deleted
 * markers, timestamps and a revision.
 */
package com.tallenex.rsync.model;

import java.util.Date;

public class Category {

	private Long catId;
	private String name;
	private String description;
	private Date createTime;
	private Date updateTime;
	private Integer userId;
	/**
	 * parentId has the same type as catId, so it can hold another category's id; nothing here
	 * checks that such a category exists or that following parents never loops.
	 */
	private Long parentId;
	private Integer privacy;
	private Integer deleted;
	/**
	 * Like the other fields, revision is a boxed Integer that starts as null, so unboxing it
	 * before it is set throws NullPointerException.
	 */
	private Integer revision;

	public Long getCatId() {
		return catId;
	}
	public void setCatId(Long catId) {
		this.catId = catId;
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
	public Integer getUserId() {
		return userId;
	}
	public void setUserId(Integer userId) {
		this.userId = userId;
	}
	public Long getParentId() {
		return parentId;
	}
	public void setParentId(Long parentId) {
		this.parentId = parentId;
	}
	public Integer getPrivacy() {
		return privacy;
	}
	public void setPrivacy(Integer privacy) {
		this.privacy = privacy;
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
	public void setRevision(Integer revision) {
		this.revision = revision;
	}
}
