/*
 * Represents an attachment as reported online, parsed from an XML element by
 * createAttachmentOnline. Ids and size stay as raw strings, while deleted is parsed to an int and
 * both timestamps go through Utils.parseDate. Getters and setters expose each field to other code.
 */
package com.tallenex.data;

import com.tallenex.utils.Utils;

import java.util.Date;

import org.w3c.dom.Element;

public class AttachmentOnline {
	/**
	 * Ids are kept as text, so no numeric parsing can fail on them, and missing tags leave empty
	 * strings.
	 */
	public String attachmentId = "";
	public String noteId = "";
	public Date createTime = null;
	public String serverPath = "";
	public String name = "";
	/**
	 * Holds the server's raw size text, unlike the float in Attachment.
	 */
	public String size = "";
	public int deleted = 0;
	public Date updateTime = null;

	public String getAttachmentId() {
		return attachmentId;
	}

	public void setAttachmentId(String attachmentId) {
		this.attachmentId = attachmentId;
	}

	public String getNoteId() {
		return noteId;
	}

	public void setNoteId(String noteId) {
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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public int getDeleted() {
		return deleted;
	}

	public void setDeleted(int deleted) {
		this.deleted = deleted;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	/**
	 * Looks up each tag anywhere beneath element and uses the first match; absent tags keep their
	 * defaults. Only deleted is parsed as a number, so non-numeric text there throws
	 * NumberFormatException. Unlike Attachment.create, this reads updateTime and skips clientPath.
	 */
	public static AttachmentOnline createAttachmentOnline(Element element) {
		AttachmentOnline attachment = new AttachmentOnline();

		Element attachmentIdE = (Element) element.getElementsByTagName("attachmentId").item(0);
		if (attachmentIdE != null) {
			attachment.setAttachmentId(attachmentIdE.getTextContent());
		}
		Element noteIdE = (Element) element.getElementsByTagName("noteId").item(0);
		if (noteIdE != null) {
			attachment.setNoteId(noteIdE.getTextContent());
		}
		Element createTimeE = (Element) element.getElementsByTagName("createTime").item(0);
		if (createTimeE != null) {
			attachment.setCreateTime(Utils.parseDate(createTimeE.getTextContent()));
		}
		Element serverPathE = (Element) element.getElementsByTagName("serverPath").item(0);
		if (serverPathE != null) {
			attachment.setServerPath(serverPathE.getTextContent());
		}
		Element nameE = (Element) element.getElementsByTagName("name").item(0);
		if (nameE != null) {
			attachment.setName(nameE.getTextContent());
		}
		Element sizeE = (Element) element.getElementsByTagName("size").item(0);
		if (sizeE != null) {
			attachment.setSize(sizeE.getTextContent());
		}
		Element deletedE = (Element) element.getElementsByTagName("deleted").item(0);
		if (deletedE != null) {
			attachment.setDeleted(Integer.parseInt(deletedE.getTextContent()));
		}
		Element updateTimeE = (Element) element.getElementsByTagName("updateTime").item(0);
		if (updateTimeE != null) {
			attachment.setUpdateTime(Utils.parseDate(updateTimeE.getTextContent()));
		}
		return attachment;
	}

}
