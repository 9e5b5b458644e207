/*
 * Builds an action outcome from an XML element, reading an optional numeric version and result;
 * absent tags leave version at 0 and result null.
 */
package com.tallenex.data;

import org.w3c.dom.Element;

/**
 * 操作结果对象
 * 
 * 
 */
public class ActionInfo {
	public float version = 0;
	public Result result = null;

	public static ActionInfo create(Element ele) {
		ActionInfo actionInfo = new ActionInfo();
		Element versionE = (Element) ele.getElementsByTagName("version").item(0);
		if (versionE != null) {
			actionInfo.version = Float.parseFloat(versionE.getTextContent());
		}
		Element reslE = (Element) ele.getElementsByTagName("result").item(0);
		if (reslE != null) {
			actionInfo.result = Result.create(reslE);
		}
		return actionInfo;
	}

}
