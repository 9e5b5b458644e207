/*
 * Reads a registration reply element into result, uid, skey and user, leaving each field at its
 * default when its element is absent.
 */
package com.tallenex.data;

import org.w3c.dom.Element;

public class RegisterInfo {

	public int version = 0;
	public Result result = null;
	public int uid = 0;
	public String skey = "";
	public User user = null;
	
	public static RegisterInfo create(Element registerinfo)
	{
		RegisterInfo register = new RegisterInfo();
		
		Element res = (Element) registerinfo.getElementsByTagName("result").item(0);
		if (res != null) {
			register.result = Result.create(res);
		}
		
		// Integer.parseInt throws NumberFormatException if the uid text is not a plain integer,
		// which makes the whole create call fail.
		Element uid = (Element) registerinfo.getElementsByTagName("uid").item(0);
		if (uid != null) {
			register.uid = Integer.parseInt(uid.getTextContent());
		}
		
		Element skey = (Element) registerinfo.getElementsByTagName("skey").item(0);
		if (skey != null) {
			register.skey = skey.getTextContent();
		}
		
		Element user = (Element) registerinfo.getElementsByTagName("user").item(0);
		if (user != null) {
			register.user = User.create(user);
		}
		
		return register;
	}
	
}
