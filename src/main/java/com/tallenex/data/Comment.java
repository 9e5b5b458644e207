/*
 * Models a note comment that is parsed from XML and passed between Android components as a
 * Parcelable. create reads the first comment element beneath a given element, and
 * createCommentList reads every comment inside a comments element; both fill id, user, content and
 * time. Parceling carries only comment_id, user_id, note_id, content and create_time, so user and
 * url are not transferred.
 */
package com.tallenex.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.tallenex.utils.Utils;

import java.util.ArrayList;
import java.util.Date;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Comment implements Parcelable {
	public int comment_id;
	public int user_id;
	public long note_id;
	public String content;
	public Date create_time;

	public User user = null;
	/**
	 * Default local icon path, which neither parsing nor parceling changes.
	 */
	public String url = "/sdcard/image/default_user_icon.jpg";

	/**
	 * Reads the first comment element beneath ele, so ele must contain one; user_id and note_id
	 * are left unset.
	 */
	public static Comment create(Element ele) {
		Comment comment = new Comment();
		Element earchComment = (Element) ele.getElementsByTagName("comment").item(0);

		Element commentId = (Element) earchComment.getElementsByTagName("commentId").item(0);
		if (commentId != null) {
			comment.comment_id = Integer.parseInt(commentId.getTextContent());
		}
		Element commentUser = (Element) earchComment.getElementsByTagName("user").item(0);
		if (commentUser != null) {
			comment.user = User.create(commentUser);
		}
		Element commentContent = (Element) earchComment.getElementsByTagName("content").item(0);
		if (commentContent != null) {
			comment.content = commentContent.getTextContent();
		}
		Element createTime = (Element) earchComment.getElementsByTagName("createTime").item(0);
		if (createTime != null) {
			comment.create_time = Utils.parseDate(createTime.getTextContent());
		}
		return comment;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Values are boxed and written in a fixed order that createFromParcel reads back in the
		// same order, so both sides must change together.
		out.writeValue(Integer.valueOf(comment_id));
		out.writeValue(Integer.valueOf(user_id));
		out.writeValue(Long.valueOf(note_id));
		out.writeValue(content);
		out.writeValue(create_time);
	}

	public static final Parcelable.Creator<Comment> CREATOR = new Parcelable.Creator<Comment>() {
		public Comment createFromParcel(Parcel in) {
			ClassLoader loader = Comment.class.getClassLoader();
			Comment comment = new Comment();
			// Unboxing relies on writeToParcel having written non-null boxed primitives in these
			// positions.
			comment.comment_id = (Integer) in.readValue(loader);
			comment.user_id = (Integer) in.readValue(loader);
			comment.note_id = (Long) in.readValue(loader);
			comment.content = (String) in.readValue(loader);
			comment.create_time = (Date) in.readValue(loader);
			return comment;
		}

		public Comment[] newArray(int size) {
			return new Comment[size];
		}
	};

	/**
	 * Expects a comments element beneath ele and collects every comment beneath it in document
	 * order, parsing each one inline rather than through create.
	 */
	public static ArrayList<Comment> createCommentList(Element ele) {
		ArrayList<Comment> commentList = new ArrayList<Comment>();
		Element commentsEle = (Element) ele.getElementsByTagName("comments").item(0);
		NodeList comments = commentsEle.getElementsByTagName("comment");
		if (comments != null && comments.getLength() > 0) {
			for (int i = 0; i < comments.getLength(); i++) {
				Comment comment = new Comment();
				Element earchComment = (Element) comments.item(i);

				Element commentId = (Element) earchComment.getElementsByTagName("commentId").item(0);
				if (commentId != null) {
					comment.comment_id = Integer.parseInt(commentId.getTextContent());
				}
				Element commentUser = (Element) earchComment.getElementsByTagName("user").item(0);
				if (commentUser != null) {
					comment.user = User.create(commentUser);
				}
				Element commentContent = (Element) earchComment.getElementsByTagName("content").item(0);
				if (commentContent != null) {
					comment.content = commentContent.getTextContent();
				}
				Element createTime = (Element) earchComment.getElementsByTagName("createTime").item(0);
				if (createTime != null) {
					comment.create_time = Utils.parseDate(createTime.getTextContent());
				}
				commentList.add(comment);
			}
		}
		return commentList;
	}
}
