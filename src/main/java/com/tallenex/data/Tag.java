/*
 * Represents a tag on a note and moves it between three forms: DOM elements from a reply, Android
 * Parcels passed between components, and an XML string. Parsing and XML writing use the same
 * element names. The Parcel form uses a fixed field order that createFromParcel must read back
 * exactly. Dates pass through Utils.formatter and Utils.parseDate in both the Parcel and XML
 * forms.
 */
package com.tallenex.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Xml;

import com.tallenex.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

public class Tag implements Parcelable {
	private static final String TAG = Tag.class.getSimpleName();
	 public Tag ()
	 {
		 
	 }
	 
	 /**
	  * Sets both the creation time and the update time to the current moment, unlike the
	  * no-argument constructor, which leaves them null.
	  */
	 public Tag(String name) {
		 this.name = name;
		 this.create_time = new Date();
		 this.update_time = new Date();
	 }
	 public long       tag_id = 0;
	 public String     name = "";
	 public String       description = "";
	 public long       note_id = 0;
	 public int         user_id = 0;
	 public int 		privacy = 0;
	 public Date         create_time = null;
	 public Date         update_time = null;
	 /**
	  * deleted and number are not written to the Parcel or to the XML string, so they reset to 0
	  * after either round trip; number is not read from XML either.
	  */
	 public int          deleted = 0;
	 public int 		 number = 0;
	 public long getTag_id() {
		return tag_id;
	}
	public void setTag_id(long tag_id) {
		this.tag_id = tag_id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public long getNote_id() {
		return note_id;
	}
	public void setNote_id(long note_id) {
		this.note_id = note_id;
	}
	public int getUser_id() {
		return user_id;
	}
	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}
	public int getPrivacy() {
		return privacy;
	}
	public void setPrivacy(int privacy) {
		this.privacy = privacy;
	}
	public Date getCreate_time() {
		return create_time;
	}
	public void setCreate_time(Date create_time) {
		this.create_time = create_time;
	}
	public Date getUpdate_time() {
		return update_time;
	}
	public void setUpdate_time(Date update_time) {
		this.update_time = update_time;
	}
	public int getDeleted() {
		return deleted;
	}
	public void setDeleted(int deleted) {
		this.deleted = deleted;
	}
	public int getNumber() {
		return number;
	}
	public void setNumber(int number) {
		this.number = number;
	}
	public static String getTag() {
		return TAG;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order is the wire format: createFromParcel reads the same sequence of longs,
		// ints and strings, so any change here must be mirrored there or the fields shift.
		dest.writeLong(tag_id);
		dest.writeLong(note_id);
		dest.writeInt(privacy);
		dest.writeInt(user_id);
		dest.writeString(name);
		dest.writeString(description);
		// Dates travel as strings, so a Parcel round trip keeps only what Utils.formatter writes
		// and Utils.parseDate reads back.
		dest.writeString(Utils.formatter(create_time));
		dest.writeString(Utils.formatter(update_time));
	}

	public static final Parcelable.Creator<Tag> CREATOR = new Parcelable.Creator<Tag>() {
		public Tag createFromParcel(Parcel in) {
			// Reads in the exact order writeToParcel wrote: tag_id, note_id, privacy, user_id,
			// name, description, then the two date strings.
			Tag tag = new Tag();
			tag.tag_id = in.readLong();
			tag.note_id = in.readLong();
			tag.privacy = in.readInt();
			tag.user_id = in.readInt();
			tag.name = in.readString();
			tag.description = in.readString();
			tag.create_time = Utils.parseDate(in.readString());
			tag.update_time = Utils.parseDate(in.readString());
			return tag;
		}

		public Tag[] newArray(int size) {
			return new Tag[size];
		}
	};
	
	public static Tag create(InputStream is)
	{
		return null;
	}
	
	/**
	 * Each child is optional and fills its field only when found; numeric text goes through
	 * Long.parseLong or Integer.parseInt, which throw NumberFormatException on non-numeric content
	 * and abort the whole tag.
	 */
	public static Tag create(Element entry)
	{
		Tag tag = new Tag();
		// The element names mix styles, with tagId and createTime beside note_id and user_id, and
		// they match the names written by createXMLString.
		Element tag_id = (Element) entry.getElementsByTagName("tagId").item(0);
		if(tag_id != null)
		{
			tag.tag_id = Long.parseLong(tag_id.getTextContent());
		}
		
		Element tag_name = (Element) entry.getElementsByTagName("name").item(0);
		if(tag_name != null) {
			tag.name = tag_name.getTextContent();
		}
		Element description = (Element) entry.getElementsByTagName("description").item(0);
		if(description != null) {
			tag.description = description.getTextContent();
		}
		Element note_id = (Element)entry.getElementsByTagName("note_id").item(0);
		if(note_id != null) {
			tag.note_id = Long.parseLong(note_id.getTextContent());
		}
		
		Element privacy = (Element)entry.getElementsByTagName("privacy").item(0);
		if(privacy != null ) {
			tag.privacy = Integer.parseInt(privacy.getTextContent());
		}
		
		Element userId = (Element)entry.getElementsByTagName("user_id").item(0);
		if(userId != null) {
			tag.user_id = Integer.parseInt(userId.getTextContent());
		}
		
		Element createTime = (Element)entry.getElementsByTagName("createTime").item(0);
		if(createTime != null) {
			tag.create_time = Utils.parseDate(createTime.getTextContent());
		}
		
		Element updateTime = (Element)entry.getElementsByTagName("updateTime").item(0);
		if(updateTime != null) {
			tag.update_time = Utils.parseDate(updateTime.getTextContent());
		}
		
		Element deleted = (Element)entry.getElementsByTagName("deleted").item(0);
		if(deleted != null)
		{
			tag.deleted = Integer.parseInt(deleted.getTextContent());
		}
		return tag;
	}
	
	/**
	 * Returns null for a null element; otherwise returns a list with one Tag per tag element found
	 * at any depth, empty when there are none.
	 */
	public static ArrayList<Tag> createTagList(Element e) {
		ArrayList<Tag> tags;
		if (e == null) {
			tags = null;
		}
		else {
			tags = new ArrayList<Tag>();
			NodeList tagList = e.getElementsByTagName("tag");
			if(tagList != null && tagList.getLength() > 0 ) {
				for (int i = 0; i < tagList.getLength(); i++) {
					tags.add(create((Element) tagList.item(i)));
				}
			}
		}
		return tags;
	}
	
	/**
	 * Writes one tag element with eight children in fixed order, with no XML declaration since
	 * startDocument is never called; deleted is left out.
	 */
	public static String createXMLString(Tag tag)
	{
		XmlSerializer serializer;
		StringWriter  writer = null;
		try {
			serializer = Xml.newSerializer();
			writer = new StringWriter();
			serializer.setOutput(writer);
		
			serializer.startTag("", "tag");
			serializer.startTag("", "tagId");
			serializer.text(String.valueOf(tag.tag_id));
			serializer.endTag("", "tagId");
			
			serializer.startTag("", "name");
			serializer.text(Utils.safeString(tag.name));
			serializer.endTag("", "name");
			
			serializer.startTag("", "description");
			serializer.text(Utils.safeString(tag.description));
			serializer.endTag("", "description");
			
			serializer.startTag("", "note_id");
			serializer.text(String.valueOf(tag.note_id));
			serializer.endTag("", "note_id");
			
			serializer.startTag("", "user_id");
			serializer.text(String.valueOf(tag.user_id));
			serializer.endTag("", "user_id");
			
			
			serializer.startTag("", "privacy");
			serializer.text(String.valueOf(tag.privacy));
			serializer.endTag("", "privacy");
			
			serializer.startTag("", "createTime");
			serializer.text(Utils.formatter(tag.create_time));
			serializer.endTag("", "createTime");
			
			serializer.startTag("", "updateTime");
			serializer.text(Utils.formatter(tag.update_time));
			serializer.endTag("", "updateTime");
			
			serializer.endTag("", "tag");
			// flush pushes buffered output into the StringWriter; without it the returned string
			// could be cut short.
			serializer.flush();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		String xmlString = null;
		try {
			// Encodes the text with the platform default charset and decodes it as UTF-8, which
			// gives back the same text when the default is UTF-8, as on Android.
			xmlString = new String(writer.toString().getBytes(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return xmlString;
	}
}
