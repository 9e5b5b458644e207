/*
 * Builds a UserListInfo from a DOM element, filling version, result and one User per user element
 * found.
 */
package com.tallenex.data;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class UserListInfo {
	public String version = "";
	public Result result = null;
	public ArrayList<User> users = new ArrayList<User>();
	
	/**
	 * Returns null for a null element; otherwise it always returns an object, keeping the defaults
	 * for anything absent.
	 */
	public static UserListInfo create(Element info){
		if (info == null){
			return null;
		}
		
		UserListInfo userListInfo = new UserListInfo();
		
		Element versionE = (Element)info.getElementsByTagName("version").item(0);
		if(versionE != null){
			userListInfo.version = versionE.getTextContent();
		}
		
		Element resultE = (Element)info.getElementsByTagName("result").item(0);
		if(resultE != null){
			userListInfo.result = Result.create(resultE);
		}
		
		// Collects every user element at any depth under info, in document order, so nested ones
		// are included as well.
		NodeList userNodeList = info.getElementsByTagName("user");
		if(userNodeList != null && userNodeList.getLength()>0){
			for(int i = 0; i < userNodeList.getLength(); i++){
				userListInfo.users.add(User.create((Element)userNodeList.item(i)));
			}
		}
		return userListInfo;
	}

}
