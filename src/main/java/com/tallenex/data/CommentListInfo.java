/*
 * Parses a comment list response into version, result and the comments found under the element.
 */
package com.tallenex.data;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CommentListInfo {
	public String version = "";
	public Result result = null;

	public ArrayList<Comment> comments = new ArrayList<Comment>();

	/**
	 * 创建评论列表对象
	 * 
	 * @param ele
	 * @return 返回评论列表对象
	 */
	public static CommentListInfo create(Element ele) {
		CommentListInfo comentListInfo = new CommentListInfo();
		// A null element yields an empty object with default version and no result.
		if (ele == null) {
			return comentListInfo;
		}
		Element versionE = (Element) ele.getElementsByTagName("version").item(0);
		if (versionE != null) {
			comentListInfo.version = versionE.getTextContent();
		}

		Element resl = (Element) ele.getElementsByTagName("result").item(0);
		if (resl != null) {
			comentListInfo.result = Result.create(resl);
		}

		// Every comment descendant, nested or not, is handed to Comment.create, which itself reads
		// the first comment beneath the element it receives.
		NodeList commentList = ele.getElementsByTagName("comment");
		if (commentList != null && commentList.getLength() > 0) {
			for (int i = 0; i < commentList.getLength(); i++) {
				comentListInfo.comments.add(Comment.create((Element) commentList.item(i)));
			}
		}
		return comentListInfo;
	}
}
