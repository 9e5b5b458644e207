/*
 * Mutable record of one note: its noteId, title, description and raw content bytes, source
 * details, flags, counters, creation GPS strings, timestamps, userId, categoryId and revision.
 * Every field is a boxed or reference type with no default, so each starts as null, and the class
 * does no validation or conversion; values go in and come out exactly as given.
 */
package com.tallenex.rsync.model;

import java.util.Date;

public class Note {

	private Long noteId;
	private String title;
	private String description;
	/**
	 * setContent stores the caller's array reference and getContent returns that same array, so
	 * changing its bytes after either call changes the note's content too.
	 */
	private byte[] content;
	private Integer type;
	private String source;
	private String sourceProgram;
	private Integer size;
	private String serverPath;
	private String url;
	/**
	 * thumbnail has a getter but no setter, so getThumbnail returns null for any Note built only
	 * through these accessors.
	 */
	private String thumbnail;
	/**
	 * The has* flags are Boolean objects with three states; an unset flag is null, and using it
	 * directly as an if condition throws NullPointerException.
	 */
	private Boolean hasVoice;
	private Boolean hasPicture;
	private Boolean hasEncrypt;
	private Boolean hasAttachment;
	private Integer privacy;
	/**
	 * privacy and deleted are plain Integers; this class attaches no meaning to particular values.
	 */
	private Integer deleted;
	/**
	 * The Date fields keep the object passed in, so mutating a Date after setting it changes this
	 * note's stored value as well.
	 */
	private Date syncTime;
	/**
	 * The counters from viewCount to attachmentCount are independent fields; nothing here keeps
	 * attachmentCount in step with hasAttachment or with any list of attachments.
	 */
	private Integer viewCount;
	private Integer likeCount;
	private Integer commentCount;
	private Integer collectCount;
	private Integer shareCount;
	private Integer tagCount;
	private Integer attachmentCount;
	/**
	 * GPS coordinates are kept as Strings, not numbers, so numeric use needs parsing; an unset
	 * coordinate is null.
	 */
	private String createGpsX;
	private String createGpsY;
	private Date createTime;
	private Date updateTime;
	private Integer createType;
	private String sourceUrl;
	/**
	 * userId is an Integer like User.userId and categoryId a Long like Category.catId, matching
	 * the id types of those records.
	 */
	private Integer userId;
	private Long categoryId;
	/**
	 * revision, like every other field, is boxed; reading it into an int before it is set throws
	 * NullPointerException.
	 */
	private Integer revision;

	public Long getNoteId() {
		return noteId;
	}
	public void setNoteId(Long noteId) {
		this.noteId = noteId;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public byte[] getContent() {
		return content;
	}
	public void setContent(byte[] content) {
		this.content = content;
	}
	public Integer getType() {
		return type;
	}
	public void setType(Integer type) {
		this.type = type;
	}
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public String getSourceProgram() {
		return sourceProgram;
	}
	public void setSourceProgram(String sourceProgram) {
		this.sourceProgram = sourceProgram;
	}
	public Integer getSize() {
		return size;
	}
	public void setSize(Integer size) {
		this.size = size;
	}
	public String getServerPath() {
		return serverPath;
	}
	public void setServerPath(String serverPath) {
		this.serverPath = serverPath;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getThumbnail() {
		return thumbnail;
	}
	public Boolean getHasVoice() {
		return hasVoice;
	}
	public void setHasVoice(Boolean hasVoice) {
		this.hasVoice = hasVoice;
	}
	public Boolean getHasPicture() {
		return hasPicture;
	}
	public void setHasPicture(Boolean hasPicture) {
		this.hasPicture = hasPicture;
	}
	public Boolean getHasEncrypt() {
		return hasEncrypt;
	}
	public void setHasEncrypt(Boolean hasEncrypt) {
		this.hasEncrypt = hasEncrypt;
	}
	public Boolean getHasAttachment() {
		return hasAttachment;
	}
	public void setHasAttachment(Boolean hasAttachment) {
		this.hasAttachment = hasAttachment;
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
	public Date getSyncTime() {
		return syncTime;
	}
	public void setSyncTime(Date syncTime) {
		this.syncTime = syncTime;
	}
	public Integer getViewCount() {
		return viewCount;
	}
	public void setViewCount(Integer viewCount) {
		this.viewCount = viewCount;
	}
	public Integer getLikeCount() {
		return likeCount;
	}
	public void setLikeCount(Integer likeCount) {
		this.likeCount = likeCount;
	}
	public Integer getCommentCount() {
		return commentCount;
	}
	public void setCommentCount(Integer commentCount) {
		this.commentCount = commentCount;
	}
	public Integer getCollectCount() {
		return collectCount;
	}
	public void setCollectCount(Integer collectCount) {
		this.collectCount = collectCount;
	}
	public Integer getShareCount() {
		return shareCount;
	}
	public void setShareCount(Integer shareCount) {
		this.shareCount = shareCount;
	}
	public Integer getTagCount() {
		return tagCount;
	}
	public void setTagCount(Integer tagCount) {
		this.tagCount = tagCount;
	}
	public Integer getAttachmentCount() {
		return attachmentCount;
	}
	public void setAttachmentCount(Integer attachmentCount) {
		this.attachmentCount = attachmentCount;
	}
	public String getCreateGpsX() {
		return createGpsX;
	}
	public void setCreateGpsX(String createGpsX) {
		this.createGpsX = createGpsX;
	}
	public String getCreateGpsY() {
		return createGpsY;
	}
	public void setCreateGpsY(String createGpsY) {
		this.createGpsY = createGpsY;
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
	public Integer getCreateType() {
		return createType;
	}
	public void setCreateType(Integer createType) {
		this.createType = createType;
	}
	public String getSourceUrl() {
		return sourceUrl;
	}
	public void setSourceUrl(String sourceUrl) {
		this.sourceUrl = sourceUrl;
	}
	public Integer getUserId() {
		return userId;
	}
	public void setUserId(Integer userId) {
		this.userId = userId;
	}
	public Long getCategoryId() {
		return categoryId;
	}
	public void setCategoryId(Long categoryId) {
		this.categoryId = categoryId;
	}
	public Integer getRevision() {
		return revision;
	}
	public void setRevision(Integer revision) {
		this.revision = revision;
	}
}
