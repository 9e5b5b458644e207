/*
 * Builds a note record from a parsed XML document by taking the first version, result, user,
 * richNote, commnetList and tagList elements found under the root and turning each into its data
 * object. When a rich note is present, it supplies the note and replaces the user, and the tags
 * are then placed on that note.
 */
package com.tallenex.data;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class NoteInfo {

	public String 					version = "";
	public Result					result = null;
	public User						user = null;
	public Note 					note = null;
	public ArrayList<Comment> 		commentList = new ArrayList<Comment>();
	public RichNote 				richNote = null;
	
	public static NoteInfo parseDataFromDoc(Document doc) {
		NoteInfo res = null;

		Element rootE = doc.getDocumentElement();
		if (rootE != null) {
			res = parseDataFromEle(rootE);
		}
		return res;
	}

	public static NoteInfo parseDataFromEle(Element e) {
		NoteInfo noteInfo = new NoteInfo();
		
		// getElementsByTagName searches all descendants in document order, so item(0) may be an
		// element nested inside richNote rather than a direct child of the root.
		Element version = (Element) e.getElementsByTagName("version").item(0);
		if (version != null) {
			noteInfo.version = version.getTextContent();
		}

		Element res = (Element) e.getElementsByTagName("result").item(0);
		if (res != null) {
			noteInfo.result = Result.create(res);
		}
		
		Element user = (Element) e.getElementsByTagName("user").item(0);
		if (user != null) {
			noteInfo.user = User.create(user);
		}
		
		Element richNote = (Element) e.getElementsByTagName("richNote").item(0);
		if (richNote != null) {
			noteInfo.richNote = RichNote.createRichNote(richNote);
		}
		
		// Runs after the top-level user is read, so a rich note replaces that user, with null if
		// the rich note held no user element.
		if (noteInfo.richNote != null) {
			noteInfo.user = noteInfo.richNote.getUser();
			noteInfo.note = noteInfo.richNote.getNote();
		}
		
		Element commnets = (Element) e.getElementsByTagName("commnetList").item(0);
		if(commnets != null) {
			noteInfo.commentList = Comment.createCommentList(commnets);
		}
		
		Element tags = (Element) e.getElementsByTagName("tagList").item(0);
		if(tags != null) {
			noteInfo.note.tags = Tag.createTagList(tags);
		}

		return noteInfo;
	}
}
