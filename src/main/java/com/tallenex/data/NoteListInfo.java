/*
 * Parses a list reply: reads the first version and result elements and turns every richNote
 * element under the root into a RichNote, kept in document order in richNotes.
 */
package com.tallenex.data;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class NoteListInfo {
	
	public String 				version = "";
	public Result 				result = null;
	public ArrayList<RichNote> 	richNotes = new ArrayList<RichNote>();
	
	public static NoteListInfo parseDataFromDoc(Document doc) {
		NoteListInfo noteListInfo = null;

		Element rootE = doc.getDocumentElement();
		if (rootE != null) {
			noteListInfo = parseDataFromEle(rootE);
		}
		return noteListInfo;
	}

	public static NoteListInfo parseDataFromEle(Element rootE) {
		NoteListInfo noteListInfo = new NoteListInfo();
		
		Element versionE = (Element) rootE.getElementsByTagName("version").item(0);
		if (versionE != null) {
			noteListInfo.version = versionE.getTextContent();
		}

		Element resultE = (Element) rootE.getElementsByTagName("result").item(0);
		if (resultE != null) {
			noteListInfo.result = Result.create(resultE);
		}
		
		// Matches richNote elements at any depth, not only direct children; with none found the
		// list stays empty rather than null.
		NodeList richNodelist = rootE.getElementsByTagName("richNote");
		if (richNodelist != null && richNodelist.getLength() > 0) {
			for (int i = 0; i < richNodelist.getLength(); i++) {
				// The lookup is repeated on each pass and yields the same elements as
				// richNodelist, so index i lines up.
				RichNote richNote = RichNote.createRichNote((Element) rootE
						.getElementsByTagName("richNote").item(i));
				noteListInfo.richNotes.add(richNote);
			}
		}
		
		return noteListInfo;
	}

}
