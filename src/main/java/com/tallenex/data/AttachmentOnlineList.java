/*
 * Parses an attachment list response into version text, result, and every attachment element
 * beneath the root, each converted with Attachment.create.
 */
package com.tallenex.data;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AttachmentOnlineList {
	public String version = "";
	public Result result = null;
	public ArrayList<Attachment> attachments = new ArrayList<Attachment>();

	/**
	 * Returns null when the document has no root element; otherwise delegates to parseDataFromEle.
	 */
	public static AttachmentOnlineList parseDataFromDoc(Document doc) {
		AttachmentOnlineList attachmentOnlineList = null;
		Element rootE = doc.getDocumentElement();
		if (rootE != null) {
			attachmentOnlineList = parseDataFromEle(rootE);
		}
		return attachmentOnlineList;
	}

	public static AttachmentOnlineList parseDataFromEle(Element rootE) {
		AttachmentOnlineList attachmentOnlineList = new AttachmentOnlineList();
		Element versionE = (Element) rootE.getElementsByTagName("version").item(0);
		if (versionE != null) {
			attachmentOnlineList.version = versionE.getTextContent();
		}
		Element resultE = (Element) rootE.getElementsByTagName("result").item(0);
		if (resultE != null) {
			attachmentOnlineList.result = Result.create(resultE);
		}
		// Nested descendants match too, so every attachment tag at any depth becomes an entry, in
		// document order; the loop re-queries the same list by index.
		NodeList attachmentNodeList = rootE.getElementsByTagName("attachment");
		if (attachmentNodeList != null && attachmentNodeList.getLength() > 0) {
			for (int i = 0; i < attachmentNodeList.getLength(); i++) {
				attachmentOnlineList.attachments.add(Attachment.create((Element) rootE
						.getElementsByTagName("attachment").item(i)));
			}
		}

		return attachmentOnlineList;
	}

}
