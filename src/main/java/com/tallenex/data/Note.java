/*
 * Note record filled from a server XML element by create and passed between activities as a
 * Parcelable. create reads only the direct child elements it knows. writeToParcel and CREATOR must
 * list the same values in the same order, because a Parcel stores values by position, not by name.
 * category, userName, profileImageUrl and isLike are parcelled but never parsed, and the three
 * lists are neither, so they arrive as null after a Parcel round trip.
 */
package com.tallenex.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.tallenex.utils.Utils;

import java.util.ArrayList;
import java.util.Date;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Note record, parsed by create and passed between screens as a Parcelable. String fields start
 * empty rather than null. The three dates start null, and numbers and flags start at 0 or false.
 */
public class Note implements Parcelable {
	public long note_id;
	public long category_id;
	public String title="";
	public String description="";
	public String source="";
	public String source_program="";
	public String server_path="";
	public String url="";
	public String thumbnail="";
	public Date create_time;
	public String gps_x="";
	public String gps_y="";
	public String source_url="";
	public String content="";
	public boolean has_attachment;
	public int attachment_count;
	public int tag_count;
	public int comment_count;
	public int like_count;
	public int view_count;
	public int collect_count;
	public int share_count;
	public boolean has_picture;
	public boolean has_voice;
	public int type;
	public int create_type;
	public int user_id;
	public int size;
	public int privacy;
	public int deleted;
	public Date update_time;
	public Date sync_time;
	public boolean has_encrypt;
	/**
	 * Set only by callers, never by create; it travels in the Parcel as the last boolean flag.
	 */
	public boolean isLike=false;
	public String category="";
	public ArrayList<String> tagList;
	public ArrayList<Tag> tags;
	public ArrayList<Attachment> attachmentList;
	public String userName="";
	public String profileImageUrl="";

	/**
	 * Leaves every field at its declared default; both create and CREATOR start from this.
	 */
	public Note() {
	}

	/**
	 * Only some fields have getters. The flags, isLike, category, the user fields and the lists
	 * are read directly.
	 */
	public long getNote_id() { return note_id; }
	public long getCategory_id() { return category_id; }
	public String getTitle() { return title; }
	public String getDescription() { return description; }
	public String getContent() { return content; }
	public int getType() { return type; }
	public String getSource() { return source; }
	public String getSource_program() { return source_program; }
	public int getSize() { return size; }
	public String getServer_path() { return server_path; }
	public String getUrl() { return url; }
	public String getThumbnail() { return thumbnail; }
	public int getPrivacy() { return privacy; }
	public int getDeleted() { return deleted; }
	public Date getSync_time() { return sync_time; }
	public Date getCreate_time() { return create_time; }
	public Date getUpdate_time() { return update_time; }
	public int getView_count() { return view_count; }
	public int getLike_count() { return like_count; }
	public int getComment_count() { return comment_count; }
	public int getCollect_count() { return collect_count; }
	public int getShare_count() { return share_count; }
	public int getTag_count() { return tag_count; }
	public int getAttachment_count() { return attachment_count; }
	public String getGps_x() { return gps_x; }
	public String getGps_y() { return gps_y; }
	public int getCreate_type() { return create_type; }
	public String getSource_url() { return source_url; }
	public int getUser_id() { return user_id; }

	/**
	 * Reads the direct children of a note element; a missing tag keeps the field default, so a
	 * nested user element cannot override the note's own values.
	 */
	public static Note create(Element ele) {
		Note note = new Note();
		// Stepping from the first child through its siblings visits only direct children, and the
		// type check skips text, whitespace and comment nodes.
		for (Node n = ele.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			// A tag that appears twice keeps the later value, and unknown tags are ignored.
			String tag = n.getNodeName();
			// getTextContent joins all the text below the element, so a child that holds nested
			// elements yields their text run together.
			String v = n.getTextContent();
			if (tag.equals("noteId")) {
				// Numeric tags throw NumberFormatException on empty or non-numeric text, for
				// example an empty noteId, and then create returns no note.
				note.note_id = Long.parseLong(v);
			} else if (tag.equals("categoryId")) {
				note.category_id = Long.parseLong(v);
			} else if (tag.equals("title")) {
				note.title = v;
			} else if (tag.equals("description")) {
				note.description = v;
			} else if (tag.equals("content")) {
				note.content = v;
			} else if (tag.equals("type")) {
				note.type = Integer.parseInt(v);
			} else if (tag.equals("source")) {
				note.source = v;
			} else if (tag.equals("sourceProgram")) {
				note.source_program = v;
			} else if (tag.equals("size")) {
				note.size = Integer.parseInt(v);
			} else if (tag.equals("serverPath")) {
				note.server_path = v;
			} else if (tag.equals("url")) {
				note.url = v;
			} else if (tag.equals("thumbnail")) {
				note.thumbnail = v;
			} else if (tag.equals("hasVoice")) {
				// Boolean.parseBoolean gives true only for "true" in any letter case; "1" or "yes"
				// give false.
				note.has_voice = Boolean.parseBoolean(v);
			} else if (tag.equals("hasPicture")) {
				note.has_picture = Boolean.parseBoolean(v);
			} else if (tag.equals("hasEncrypt")) {
				note.has_encrypt = Boolean.parseBoolean(v);
			} else if (tag.equals("hasAttachment")) {
				note.has_attachment = Boolean.parseBoolean(v);
			} else if (tag.equals("privacy")) {
				note.privacy = Integer.parseInt(v);
			} else if (tag.equals("deleted")) {
				note.deleted = Integer.parseInt(v);
			} else if (tag.equals("viewCount")) {
				note.view_count = Integer.parseInt(v);
			} else if (tag.equals("likeCount")) {
				note.like_count = Integer.parseInt(v);
			} else if (tag.equals("commentCount")) {
				note.comment_count = Integer.parseInt(v);
			} else if (tag.equals("collectCount")) {
				note.collect_count = Integer.parseInt(v);
			} else if (tag.equals("shareCount")) {
				note.share_count = Integer.parseInt(v);
			} else if (tag.equals("tagCount")) {
				note.tag_count = Integer.parseInt(v);
			} else if (tag.equals("attachmentCount")) {
				note.attachment_count = Integer.parseInt(v);
			} else if (tag.equals("createGpsX")) {
				note.gps_x = v;
			} else if (tag.equals("createGpsY")) {
				note.gps_y = v;
			} else if (tag.equals("createTime")) {
				// Dates go through Utils.parseDate. A note without a createTime element keeps
				// create_time null.
				note.create_time = Utils.parseDate(v);
			} else if (tag.equals("updateTime")) {
				note.update_time = Utils.parseDate(v);
			} else if (tag.equals("syncTime")) {
				note.sync_time = Utils.parseDate(v);
			} else if (tag.equals("createType")) {
				note.create_type = Integer.parseInt(v);
			} else if (tag.equals("sourceUrl")) {
				note.source_url = v;
			} else if (tag.equals("userId")) {
				note.user_id = Integer.parseInt(v);
			}
		}
		return note;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are needed.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The reader below consumes the values in exactly this order. The lists are not written.
		dest.writeLong(note_id);
		dest.writeLong(category_id);
		// A string comes back as written, including null if a caller set a field to null, so the
		// empty-string default is not restored.
		dest.writeString(title);
		dest.writeString(description);
		dest.writeString(source);
		dest.writeString(source_program);
		dest.writeString(server_path);
		dest.writeString(url);
		dest.writeString(thumbnail);
		dest.writeString(gps_x);
		dest.writeString(gps_y);
		dest.writeString(source_url);
		dest.writeString(content);
		dest.writeString(category);
		dest.writeString(userName);
		dest.writeString(profileImageUrl);
		// writeSerializable accepts null, so a note without dates still round-trips with null
		// dates.
		dest.writeSerializable(create_time);
		dest.writeSerializable(update_time);
		dest.writeSerializable(sync_time);
		dest.writeInt(attachment_count);
		dest.writeInt(tag_count);
		dest.writeInt(comment_count);
		dest.writeInt(like_count);
		dest.writeInt(view_count);
		dest.writeInt(collect_count);
		dest.writeInt(share_count);
		dest.writeInt(type);
		dest.writeInt(create_type);
		dest.writeInt(user_id);
		dest.writeInt(size);
		dest.writeInt(privacy);
		dest.writeInt(deleted);
		// The array is written together with its length, and the reader expects exactly five, so
		// adding a flag means changing both sides and that size.
		dest.writeBooleanArray(new boolean[] { has_attachment, has_picture, has_voice,
				has_encrypt, isLike });
	}

	/**
	 * Android finds this public static field by the name CREATOR when it rebuilds notes from a
	 * Parcel.
	 */
	public static final Parcelable.Creator<Note> CREATOR = new Parcelable.Creator<Note>() {
		public Note createFromParcel(Parcel in) {
			Note note = new Note();
			// Each read matches one write above by position; reading an int where a long was
			// written would shift every later value.
			note.note_id = in.readLong();
			note.category_id = in.readLong();
			note.title = in.readString();
			note.description = in.readString();
			note.source = in.readString();
			note.source_program = in.readString();
			note.server_path = in.readString();
			note.url = in.readString();
			note.thumbnail = in.readString();
			note.gps_x = in.readString();
			note.gps_y = in.readString();
			note.source_url = in.readString();
			note.content = in.readString();
			note.category = in.readString();
			note.userName = in.readString();
			note.profileImageUrl = in.readString();
			note.create_time = (Date) in.readSerializable();
			note.update_time = (Date) in.readSerializable();
			note.sync_time = (Date) in.readSerializable();
			note.attachment_count = in.readInt();
			note.tag_count = in.readInt();
			note.comment_count = in.readInt();
			note.like_count = in.readInt();
			note.view_count = in.readInt();
			note.collect_count = in.readInt();
			note.share_count = in.readInt();
			note.type = in.readInt();
			note.create_type = in.readInt();
			note.user_id = in.readInt();
			note.size = in.readInt();
			note.privacy = in.readInt();
			note.deleted = in.readInt();
			// readBooleanArray throws if the written length differs from this array's length of 5.
			boolean[] flags = new boolean[5];
			in.readBooleanArray(flags);
			note.has_attachment = flags[0];
			note.has_picture = flags[1];
			note.has_voice = flags[2];
			note.has_encrypt = flags[3];
			note.isLike = flags[4];
			return note;
		}

		public Note[] newArray(int size) {
			return new Note[size];
		}
	};
}
