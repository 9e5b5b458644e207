/*
 * Parses a login response into result, uid, session key, user and share count; version is never
 * read and stays 0.
 */
package com.tallenex.data;

import com.tallenex.utils.InfoConstants;

import org.w3c.dom.Element;

public class LoginInfo {
	public int version=0;
	public Result result=null;
	public int uid=0;
	public String skey="";
	public User user = null;
	/**
	 * Kept as raw text, defaulting to "0" when the tag is missing.
	 */
	public String shareCount = "0";

	/**
	 * 创建登录对象
	 * 
	 * @param loginInfo
	 *            从服务器获取的登录数据
	 * @return 返回登录对象
	 */
	public static LoginInfo create(Element loginInfo) {

		// Missing tags keep their defaults; non-numeric uid or sex text throws
		// NumberFormatException.
		LoginInfo login = new LoginInfo();
		Element resE = (Element) loginInfo.getElementsByTagName("result").item(0);
		if (resE != null) {
			login.result = Result.create(resE);
		}
		Element uidE = (Element) loginInfo.getElementsByTagName("uid").item(0);
		if (uidE != null) {
			login.uid = Integer.parseInt(uidE.getTextContent());
		}
		Element skeyE = (Element) loginInfo.getElementsByTagName("skey").item(0);
		if (skeyE != null) {
			login.skey = skeyE.getTextContent();
		}
		// The sex value goes into the shared static InfoConstants.userSex rather than this object,
		// so each parse overwrites it for all readers.
		Element sexE = (Element) loginInfo.getElementsByTagName("sex").item(0);
		if (sexE != null) {
			InfoConstants.userSex = Integer.parseInt(sexE.getTextContent());
		}

		Element userE = (Element) loginInfo.getElementsByTagName("user").item(0);
		if (userE != null) {
			login.user = User.create(userE);

		}

		Element shareCountE = (Element) loginInfo.getElementsByTagName("shareCount").item(0);
		if (shareCountE != null) {
			login.shareCount = shareCountE.getTextContent();

		}

		return login;
	}
}
