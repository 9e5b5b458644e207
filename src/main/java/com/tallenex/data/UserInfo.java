/*
 * Builds a UserInfo from a DOM tree, delegating the result, user and each shared note to their own
 * create methods. Absent elements leave the defaults: empty version, null result and user, empty
 * note list.
 */
package com.tallenex.data;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class UserInfo {
	public ArrayList<Note> shareNotes = new ArrayList<Note>();
	public User user = null;
	public String version = "";
	public Result result = null;
	
	/**
	 * Returns null only when the document has no root element.
	 */
	public static UserInfo parseDataFromDoc(Document doc){
		UserInfo userInfo = null;
		Element rootE = doc.getDocumentElement();
		if (rootE != null){
			userInfo = parseDataFromEle(rootE);
		}
		return userInfo;
	}

	public static UserInfo parseDataFromEle(Element rootE) {
		UserInfo userInfo = new UserInfo();
		// getElementsByTagName searches all descendants in document order, so this takes the first
		// version element anywhere below the root, not only a direct child; result, user and
		// shareList work the same way.
		Element version = (Element) rootE.getElementsByTagName("version").item(0);
		if (version != null) {
			userInfo.version = version.getTextContent();
		}

		Element res = (Element) rootE.getElementsByTagName("result").item(0);
		if(res!=null){
			userInfo.result = Result.create(res);
		}
		
		Element userE = (Element) rootE.getElementsByTagName("user").item(0);
		if (userE != null) {
			userInfo.user = User.create(userE);
		}
		
		Element shareList = (Element)rootE.getElementsByTagName("shareList").item(0);
		if (shareList != null){
			NodeList nl = shareList.getElementsByTagName("note");
			if (nl != null && nl.getLength() > 0){
				for(int i = 0; i < nl.getLength(); i++){
					Note myNote = Note.create((Element)(shareList).getElementsByTagName("note").item(i));
					userInfo.shareNotes.add(myNote);
				}
				
			}
		}
		return userInfo;
	}
}
