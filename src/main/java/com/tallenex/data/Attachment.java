/*
 * Holds one note attachment's metadata, converts it to and from XML, and inspects the local file
 * at client_path. The static create method parses an attachment element, and createXMLString
 * writes back the same eight tag names, so the two must stay in step. init runs the file checks in
 * a fixed order: setFileType sniffs the leading bytes, then loadIcon refreshes name and size from
 * the file, then saveIcon runs.
 */
package com.tallenex.data;

import android.graphics.Bitmap;
import android.util.Xml;

import com.tallenex.android.telriRioApplication;
import com.tallenex.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.Date;

import org.w3c.dom.Element;
import org.xmlpull.v1.XmlSerializer;

public class Attachment implements Serializable {
	/**
	 * Type codes stored in fileType; getTypeByStream only yields IMAGE, AUDIO or -1, and
	 * setFileType starts from OTHER.
	 */
	public static final int AUDIO = 0;
	public static final int PHOTO = 1;
	public static final int IMAGE = 2;
	public static final int DOC = 3;
	public static final int OTHER = 4;
	public Integer revision;
	public long attachment_id = 0;
	public long note_id = 0;
	public String server_path = "";
	public String client_path = "";
	public Date create_time = null;
	public Date update_time = null;
	public String name = "";
	/**
	 * Kilobytes: exsit stores the byte length truncated to whole kilobytes, while create keeps any
	 * decimal the XML carries.
	 */
	public float size = 0;
	public int deleted = 0;
	private telriRioApplication iApp = null;
	private Bitmap icon = null;
	private String iconUrl = null;
	private String tag = null;
	private String fileDir = "";
	/**
	 * Stays -1 until setFileType or the three-argument constructor assigns a code.
	 */
	public int fileType = -1;

	public Integer getRevision() {
		return revision;
	}

	public void setRevision(Integer revision) {
		this.revision = revision;
	}

	public long getAttachment_id() {
		return attachment_id;
	}

	public void setAttachment_id(long attachment_id) {
		this.attachment_id = attachment_id;
	}

	public long getNote_id() {
		return note_id;
	}

	public void setNote_id(long note_id) {
		this.note_id = note_id;
	}

	public String getServer_path() {
		return server_path;
	}

	public void setServer_path(String server_path) {
		this.server_path = server_path;
	}

	public String getClient_path() {
		return client_path;
	}

	public void setClient_path(String client_path) {
		this.client_path = client_path;
	}

	public Date getCreate_time() {
		return create_time;
	}

	public void setCreate_time(Date create_time) {
		this.create_time = create_time;
	}

	public Date getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(Date update_time) {
		this.update_time = update_time;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public float getSize() {
		return size;
	}

	public void setSize(float size) {
		this.size = size;
	}

	public int getDeleted() {
		return deleted;
	}

	public void setDeleted(int deleted) {
		this.deleted = deleted;
	}

	public telriRioApplication getiApp() {
		return iApp;
	}

	public void setiApp(telriRioApplication iApp) {
		this.iApp = iApp;
	}

	public int getFileType() {
		return fileType;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public void setIcon(Bitmap bm) {
		icon = bm;
	}

	public Attachment() {
	}

	public Attachment(telriRioApplication app) {
		this();
		iApp = app;
	}

	public Attachment(telriRioApplication app, String iconUrl) {
		this(app);
		this.iconUrl = iconUrl;
	}

	public Attachment(telriRioApplication app, String iconUrl, int type) {
		this(app, iconUrl);
		fileType = type;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setIcon(String icon) {
		iconUrl = icon;
	}

	/**
	 * Order matters: the type is sniffed first, then loadIcon checks the file and refreshes name
	 * and size, then saveIcon runs.
	 */
	public void init(telriRioApplication app) {
		iApp = app;
		setFileType();
		loadIcon();
		saveIcon();
	}

	/**
	 * Returns whether the file exists, and on success overwrites size and name; e.g. a 2,500-byte
	 * file gives 2500 / 1024 = 2 by integer division.
	 */
	public boolean exsit(String filepath) {
		boolean ret = true;
		File file = new File(filepath);
		if (file.exists()) {
			this.size = (int) (file.length() / 1024);
			this.name = file.getName();
		} else {
			ret = false;
		}
		return ret;
	}

	public boolean exsit() {
		return exsit(client_path);
	}

	/**
	 * Returns false when client_path names no file; otherwise every fileType reaches the default
	 * branch, which requests garbage collection.
	 */
	public boolean loadIcon() {
		boolean ret = true;
		if (exsit(client_path)) {
			switch (fileType) {
			default:
				System.gc();
				break;
			}
		} else {
			ret = false;
		}
		return ret;
	}

	public Bitmap getIcon() {
		return icon;
	}

	public void setFilePath(String path) {
		client_path = path;
	}

	public void setFileName(String name) {
		this.name = name;
	}

	/**
	 * Resets fileType to OTHER, then replaces it with the sniffed code when the file exists, so
	 * content that is neither image nor audio ends up -1. A FileNotFoundException is printed and
	 * leaves OTHER.
	 */
	public void setFileType() {
		try {
			fileType = OTHER;
			File file = new File(client_path);
			if (file.exists() || client_path == null) {
				FileInputStream is = new FileInputStream(file);
				fileType = getTypeByStream(is);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	public String getFilePath() {
		return client_path;
	}

	private void fixClientPath() {
	}

	/**
	 * Masks each byte with 0xFF so negative bytes map to 0–255, and pads single digits with a
	 * leading 0; e.g. {0x0A, (byte) 0xFF} gives "0aff". A null or empty array returns null.
	 */
	public String bytesToHexString(byte[] src) {
		StringBuilder stringBuilder = new StringBuilder();
		String ret = null;
		if (src != null && src.length > 0) {
			for (int i = 0; i < src.length; i++) {
				int v = src[i] & 0xFF;
				String hv = Integer.toHexString(v);
				if (hv.length() < 2) {
					stringBuilder.append(0);
				}
				stringBuilder.append(hv);
			}
			ret = stringBuilder.toString();
		}
		return ret;
	}

	/**
	 * Guesses the attachment type from the first bytes (magic number) of the stream.
	 */
	public int getTypeByStream(FileInputStream is) {
		// Reads up to four bytes, closes the stream, and matches their uppercase hex against fixed
		// signature lists with contains, testing image signatures before audio ones; no match
		// returns -1. Bytes not filled by a short read stay zero, and a read error is printed
		// before matching continues.
		int att = -1;
		byte[] b = new byte[4];
		try {
			is.read(b, 0, b.length);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The array always holds four bytes, so this yields eight hex characters and never null.
		String type = bytesToHexString(b).toUpperCase();
		if (type.contains("FFD8FF") || type.contains("89504E47") || type.contains("47494638")
				|| type.contains("49492A00") || type.contains("424D")) {
			att = IMAGE;
		} else if (type.contains("41564920") || type.contains("57415645") || type.contains("000001")
				|| type.contains("4D546864") || type.contains("3026B2758") || type.contains("2321414D")) {
			att = AUDIO;
		}
		return att;
	}

	public void saveIcon() {
	}

	/**
	 * String fields pass through Utils.safeString and createTime through Utils.formatter.
	 * Serializer exceptions are printed, and whatever was written up to that point is still
	 * returned.
	 */
	public static String createXMLString(Attachment atta) {
		StringWriter writer = null;
		try {
			XmlSerializer serializer = Xml.newSerializer();
			writer = new StringWriter();
			serializer.setOutput(writer);

			serializer.startTag("", "attachment");

			serializer.startTag("", "attachmentId");
			serializer.text(String.valueOf(atta.attachment_id));
			serializer.endTag("", "attachmentId");

			serializer.startTag("", "noteId");
			serializer.text(String.valueOf(atta.note_id));
			serializer.endTag("", "noteId");

			serializer.startTag("", "createTime");
			serializer.text(Utils.formatter(atta.create_time));
			serializer.endTag("", "createTime");

			serializer.startTag("", "serverPath");
			serializer.text(Utils.safeString(atta.server_path));
			serializer.endTag("", "serverPath");

			serializer.startTag("", "clientPath");
			serializer.text(Utils.safeString(atta.client_path));
			serializer.endTag("", "clientPath");

			serializer.startTag("", "name");
			serializer.text(Utils.safeString(atta.name));
			serializer.endTag("", "name");

			serializer.startTag("", "deleted");
			serializer.text(String.valueOf(atta.deleted));
			serializer.endTag("", "deleted");

			serializer.startTag("", "size");
			serializer.text(String.valueOf(atta.size));
			serializer.endTag("", "size");

			serializer.endTag("", "attachment");
			serializer.flush();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		String parameter = null;
		try {
			// Encodes the text in the platform default charset and decodes the bytes as UTF-8;
			// parameter stays null only if that decoding throws.
			parameter = new String(writer.toString().getBytes(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return parameter;
	}

	/**
	 * 创建attachment对象
	 * 
	 * @param ele
	 * @return
	 */
	public static Attachment create(Element ele) {
		// Each tag is optional, and a missing one keeps the field default; non-numeric id, size or
		// deleted text throws NumberFormatException. The search covers all descendants, so the
		// first matching tag anywhere under ele wins, and revision and update_time are never read.
		Attachment attachment = new Attachment();
		Element attachmentIdE = (Element) ele.getElementsByTagName("attachmentId").item(0);
		if (attachmentIdE != null) {
			attachment.attachment_id = Long.parseLong(attachmentIdE.getTextContent());
		}
		Element noteIdE = (Element) ele.getElementsByTagName("noteId").item(0);
		if (noteIdE != null) {
			attachment.note_id = Long.parseLong(noteIdE.getTextContent());
		}
		Element createTimeE = (Element) ele.getElementsByTagName("createTime").item(0);
		if (createTimeE != null) {
			attachment.create_time = Utils.parseDate(createTimeE.getTextContent());
		}
		Element serverPathE = (Element) ele.getElementsByTagName("serverPath").item(0);
		if (serverPathE != null) {
			attachment.server_path = serverPathE.getTextContent();
		}

		Element clientPathE = (Element) ele.getElementsByTagName("clientPath").item(0);
		if (clientPathE != null) {
			attachment.client_path = clientPathE.getTextContent();

		}
		Element nameE = (Element) ele.getElementsByTagName("name").item(0);
		if (nameE != null) {
			attachment.name = nameE.getTextContent();
		}
		Element sizeE = (Element) ele.getElementsByTagName("size").item(0);
		if (sizeE != null) {
			attachment.size = Float.parseFloat(sizeE.getTextContent());
		}
		Element deletedE = (Element) ele.getElementsByTagName("deleted").item(0);
		if (deletedE != null) {
			attachment.deleted = Integer.parseInt(deletedE.getTextContent());
		}
		return attachment;
	}

}
