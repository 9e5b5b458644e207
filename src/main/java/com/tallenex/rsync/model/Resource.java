/*
 * Mutable record of one resource with a noteId, a name, server and client paths, a Float size, a
 * creation time and a revision.
 */
package com.tallenex.rsync.model;

import java.util.Date;

public class Resource {

	private Long noteId;
	private String name;
	private String serverPath;
	private String clientPath;
	private Float size;
	private Date createTime;
	/**
	 * revision has a getter but no setter, so it reads null on any Resource built only through
	 * these accessors.
	 */
	private Integer revision;

	public Long getNoteId() {
		return noteId;
	}
	public void setNoteId(Long noteId) {
		this.noteId = noteId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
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
	public Float getSize() {
		return size;
	}
	public void setSize(Float size) {
		this.size = size;
	}
	public Date getCreateTime() {
		return createTime;
	}
	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
	public Integer getRevision() {
		return revision;
	}
}
