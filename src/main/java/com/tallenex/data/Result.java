/*
 * Reads a status element into a code and a message; missing elements leave code at -1 and msg
 * empty, and non-numeric code text throws.
 */
package com.tallenex.data;

import org.w3c.dom.Element;

public class Result {
	public int code = -1;
	public String msg = "";
	
	public static Result create(Element result)
	{
		Result res = new Result();
		
		Element code = (Element) result.getElementsByTagName("code").item(0);
		if (code != null) {
			res.code = Integer.parseInt(code.getTextContent());
		}
		
		Element msg = (Element) result.getElementsByTagName("msg").item(0);
		if (msg != null) {
			res.msg = msg.getTextContent();
		}
		
		return res;
	}
	
}
