/*
 * Converts sync data between XML and in-memory lists of categories, notes with their resources,
 * tags and attachments. The stream constructors run a SAX parse in which the inner handler fills
 * these lists, and as each noteWithResource element closes it writes that note to the database and
 * then calls deleteSync for its id, so reading a stream also changes stored data. Across callbacks
 * the handler shares state held in this object: the entity being built, a routing code set by
 * container start tags, the name of the last started element and a text buffer. createXMLString
 * goes the other way, writing categories, notes with resources and attachments through an
 * XmlSerializer into one string.
 */
package com.tallenex.data;

import android.util.Base64;
import android.util.Xml;

import com.telririo.database.telriRioDatabase;
import com.tallenex.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlSerializer;

public class SyncDTO {
	/**
	 * Parsed with Utils.parseDate from the text of a lastTime element. It stays null when the
	 * stream has none, and createXMLString never reads it.
	 */
	public Date lastTime = null; 
	/**
	 * Raw text of the lastTime element, kept as received before parsing.
	 */
	public String lastTime_string = ""; 
	/**
	 * Filled in document order during parsing. Each closing category, tag or attachment tag
	 * appends the entity built since its start tag.
	 */
	public ArrayList<Category> cateList = new ArrayList<Category>();
	/**
	 * Entries come from onNoteWithResource and carry only the note id, its deleted value and its
	 * resource list.
	 */
	public ArrayList<NoteWithResource> noteList = new ArrayList<NoteWithResource>();
	public ArrayList<Tag> tagList = new ArrayList<Tag>();
	public ArrayList<Attachment> attachmentList = new ArrayList<Attachment>();
	/**
	 * Entity currently being filled. A new object replaces it at its start tag, and it is appended
	 * to its list at its end tag.
	 */
	private Category category = null;
	private Note note = null;
	private Tag tag = null;
	private Attachment attachment = null;
	/**
	 * Routing code chosen by the last container start tag: 1 note, 2 tag, 3 category, 4
	 * attachment, 5 noteWithResource, 6 resource, 7 hasMore, 8 lastTime, 0 none. endElement uses
	 * it to pick which entity receives a leaf's text.
	 */
	private int data_type = 0;
	/**
	 * True from any start tag until the next end tag. characters appends text only in that window,
	 * so whitespace after a closing tag is dropped.
	 */
	private boolean startContent = false;
	/**
	 * Set from the hasMore element text. Boolean.parseBoolean gives true only for "true", in any
	 * letter case, and false for anything else.
	 */
	public boolean hasMore = false;
	
	/**
	 * Current noteWithResource. Each closing resource tag adds the current resource to its
	 * resourceList.
	 */
	public NoteWithResource noteWithRource = null;
	public Resource resource = null;
	private StringBuffer content = null;

	private String date;
	/**
	 * Local name of the most recently started element. End tags do not reset it, so a container's
	 * closing tag still sees the name of its last leaf.
	 */
	private String tagName;
	/**
	 * Database that onNoteWithResource writes to. Only the two-argument constructor sets it.
	 */
	private telriRioDatabase iDb = null;
	public SyncDTO(){
	}
	/**
	 * Parses the whole stream before returning, and each note is written to idb as its element
	 * closes. Parse errors are printed rather than thrown, so the object keeps whatever was filled
	 * before the failure.
	 */
	public SyncDTO(InputStream is, telriRioDatabase idb){
		iDb = idb;
		SAXParserFactory saxfac = SAXParserFactory.newInstance();
		// The handler matches localName, which only a namespace-aware parser fills in.
		saxfac.setNamespaceAware(true);
		try {
			SAXParser saxparser = saxfac.newSAXParser();
			saxparser.parse(is, new SyncDTOHand());
		}catch(ParserConfigurationException e){
			e.printStackTrace();
		}catch(SAXException e){
			e.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs the same parse as the two-argument constructor, but iDb stays null.
	 */
	public SyncDTO(InputStream is){
		SAXParserFactory saxfac = SAXParserFactory.newInstance();
		// The handler matches localName, which only a namespace-aware parser fills in.
		saxfac.setNamespaceAware(true);
		try {
			SAXParser saxparser = saxfac.newSAXParser();
			saxparser.parse(is, new SyncDTOHand());
		}catch(ParserConfigurationException e){
			e.printStackTrace();
		}catch(SAXException e){
			e.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 构造函数 
	 * @param cateList
	 * @param noteList
	 * @param attachmentList
	 */
	public SyncDTO(ArrayList<Category> cateList, ArrayList<NoteWithResource> noteList, ArrayList<Attachment> attachmentList){
		lastTime = lastTime;
		// The given lists are stored by reference, not copied. tagList keeps its empty default.
		this.cateList = cateList;
		this.noteList = noteList;
		this.attachmentList = attachmentList;
	}
	
	/**
	 * Writes a syncDTO root holding lastTime, cateList, noteList and attachmentList, in that
	 * order; tagList is not written. lastTime is the time of serializing, formatted by
	 * Utils.formatter with " CST" appended, not the object's lastTime field. Serializer errors are
	 * printed rather than thrown, so the returned string can stop mid-document.
	 */
	public static String createXMLString(SyncDTO syncDTO){
		StringWriter writer = null;
		try{
			XmlSerializer serializer = Xml.newSerializer();
			writer = new StringWriter();
			serializer.setOutput(writer);
			// Emits the XML declaration with UTF-8 encoding and standalone set to yes.
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "syncDTO");
			serializer.startTag("", "lastTime");
			serializer.text(Utils.formatter(new Date()) + " CST");
			serializer.endTag("", "lastTime");
			
			serializer.startTag("", "cateList");
			
			// An empty list still produces an empty cateList element. Each entry is written by the
			// Category overload below.
			for(Category cate : syncDTO.cateList){
				createXMLString(serializer, cate);
			}
			serializer.endTag("", "cateList");
			
			serializer.startTag("", "noteList");
			for(NoteWithResource note : syncDTO.noteList){
				createXMLString(serializer, note);
			}
			serializer.endTag("", "noteList");
			
			serializer.startTag("", "attachmentList");
			for(Attachment attachment : syncDTO.attachmentList){
				createXMLString(serializer, attachment);
			}
			serializer.endTag("", "attachmentList");
			
			serializer.endTag("", "syncDTO");
			// Pushes any output the serializer still holds into the StringWriter before its text
			// is read.
			serializer.flush();
		}catch(IllegalArgumentException e){
			e.printStackTrace();
		}catch(IllegalStateException e){
			e.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
		}
		return writer.toString();
	}

	/**
	 * Writes one noteWithResource: a note element with the note's fields, then a resourceList
	 * holding one resource element per entry. Text fields pass through Utils.safeString, numbers
	 * through String.valueOf, and dates through Utils.formatter with " CST" appended. If an
	 * exception occurs, writing of this note stops where it is and the exception is only printed.
	 */
	private static void createXMLString(XmlSerializer serializer, NoteWithResource note){
		Note myNote = note.note;
		
		try{
			serializer.startTag("", "noteWithResource");
				serializer.startTag("", "note");
					serializer.startTag("", "noteId");serializer.text(String.valueOf(myNote.note_id));serializer.endTag("", "noteId");
					serializer.startTag("", "categoryId");serializer.text(String.valueOf(myNote.category_id));serializer.endTag("", "categoryId");
					serializer.startTag("", "privacy");serializer.text(String.valueOf(myNote.privacy));serializer.endTag("", "privacy");
					serializer.startTag("", "deleted");serializer.text(String.valueOf(myNote.deleted));serializer.endTag("", "deleted");
					serializer.startTag("", "type");serializer.text(String.valueOf(myNote.type));serializer.endTag("", "type");
					serializer.startTag("", "size");serializer.text(String.valueOf(myNote.size));serializer.endTag("", "size");
					serializer.startTag("", "viewCount");serializer.text(String.valueOf(myNote.view_count));serializer.endTag("", "viewCount");
					serializer.startTag("", "likeCount");serializer.text(String.valueOf(myNote.like_count));serializer.endTag("", "likeCount");
					serializer.startTag("", "commentCount");serializer.text(String.valueOf(myNote.comment_count));serializer.endTag("", "commentCount");
					serializer.startTag("", "collectCount");serializer.text(String.valueOf(myNote.collect_count));serializer.endTag("", "collectCount");
					serializer.startTag("", "shareCount");serializer.text(String.valueOf(myNote.share_count));serializer.endTag("", "shareCount");
					serializer.startTag("", "tagCount");serializer.text(String.valueOf(myNote.tag_count));serializer.endTag("", "tagCount");
					serializer.startTag("", "userId");serializer.text(String.valueOf(myNote.user_id));serializer.endTag("", "userId");
					serializer.startTag("", "attachmentCount");serializer.text(String.valueOf(myNote.attachment_count));serializer.endTag("", "attachmentCount");
					
					serializer.startTag("", "title");serializer.text(Utils.safeString(myNote.title));serializer.endTag("", "title");
					serializer.startTag("", "description");serializer.text(Utils.safeString(myNote.description));serializer.endTag("", "description");
					// The flush calls in this method push buffered text into the writer early. The
					// final flush in the public createXMLString would do the same.
					serializer.flush();
					serializer.startTag("", "source");serializer.text(Utils.safeString(myNote.source));serializer.endTag("", "source");
					serializer.startTag("", "sourceProgram");serializer.text(Utils.safeString(myNote.source_program));serializer.endTag("", "sourceProgram");
					serializer.startTag("", "serverPath");serializer.text(Utils.safeString(myNote.server_path));serializer.endTag("", "serverPath");
					serializer.startTag("", "url");serializer.text(Utils.safeString(myNote.url));serializer.endTag("", "url");
					serializer.startTag("", "thumbnail");serializer.text(Utils.safeString(myNote.thumbnail));serializer.endTag("", "thumbnail");
					serializer.startTag("", "createGpsX");serializer.text(Utils.safeString(myNote.gps_x));serializer.endTag("", "createGpsX");
					serializer.startTag("", "createGpsY");serializer.text(Utils.safeString(myNote.gps_y));serializer.endTag("", "createGpsY");
					serializer.startTag("", "sourceUrl");serializer.text(Utils.safeString(myNote.source_url));serializer.endTag("", "sourceUrl");
					// Content is sent as Base64 of content.getBytes(), which uses the platform
					// default charset, UTF-8 on Android. The DEFAULT flag adds line breaks, so
					// "hi" becomes "aGk=" followed by a newline. onNoteWithResource reverses this
					// with a UTF-8 decode.
					serializer.startTag("", "content");serializer.text(Base64.encodeToString(note.note.content.getBytes(),android.util.Base64.DEFAULT));serializer.endTag("", "content");
					serializer.flush();
					serializer.startTag("", "hasVoice");serializer.text(Utils.valueOf(myNote.has_voice));serializer.endTag("", "hasVoice");
					serializer.startTag("", "hasPicture");serializer.text(Utils.valueOf(myNote.has_picture));serializer.endTag("", "hasPicture");
					serializer.startTag("", "hasEncrypt");serializer.text(Utils.valueOf(myNote.has_encrypt));serializer.endTag("", "hasEncrypt");
					serializer.startTag("", "hasAttachment");serializer.text(Utils.valueOf(myNote.has_attachment));serializer.endTag("", "hasAttachment");
					serializer.startTag("", "createTime");serializer.text(Utils.formatter(myNote.create_time) + " CST");serializer.endTag("", "createTime");
					serializer.startTag("", "syncTime");serializer.text(Utils.formatter(myNote.sync_time) + " CST");serializer.endTag("", "syncTime");
					serializer.startTag("", "updateTime");serializer.text(Utils.formatter(myNote.update_time) + " CST");serializer.endTag("", "updateTime");
					serializer.startTag("", "createType");serializer.text(String.valueOf(myNote.create_type));serializer.endTag("", "createType");
				serializer.endTag("", "note");
				serializer.flush();
				serializer.startTag("", "resourceList");
				// Each resource goes through the Resource overload. An empty list yields an empty
				// resourceList element.
				for(Resource resource : note.resourceList){
					createXMLString(serializer, resource);
				}
				serializer.endTag("", "resourceList");
			serializer.endTag("", "noteWithResource");
		}catch(IllegalArgumentException e){
			e.printStackTrace();
		}catch(IllegalStateException e){
			e.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes noteId, serverPath, clientPath, name and createTime for one resource. The path and
	 * name strings go straight to text without Utils.safeString, and size is not written even
	 * though addResource reads it.
	 */
	private static void createXMLString(XmlSerializer serializer, Resource resource){
		
		try{
			serializer.startTag("", "resource");
				serializer.startTag("", "noteId");serializer.text(String.valueOf(resource.note_id));serializer.endTag("", "noteId");
				serializer.startTag("", "serverPath");serializer.text(resource.server_path);serializer.endTag("", "serverPath");
				serializer.startTag("", "clientPath");serializer.text(resource.client_path);serializer.endTag("", "clientPath");
				serializer.startTag("", "name");serializer.text(resource.name);serializer.endTag("", "name");
				serializer.startTag("", "createTime");serializer.text(Utils.formatter(resource.create_time) + " CST");serializer.endTag("", "createTime");
			serializer.endTag("", "resource");
			serializer.flush();
		}catch(IllegalArgumentException e){
			e.printStackTrace();
		}catch(IllegalStateException e){
			e.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes one tag element with id, name, description, note id, user id, privacy, both times and
	 * the deleted value.
	 */
	private static void createXMLString(XmlSerializer serializer, Tag tag){
		
		try{
			serializer.startTag("", "tag");
				serializer.startTag("", "tagId");serializer.text(String.valueOf(tag.tag_id));serializer.endTag("", "tagId");
				serializer.startTag("", "name");serializer.text(Utils.safeString(tag.name));serializer.endTag("", "name");
				serializer.startTag("", "description");serializer.text(Utils.safeString(tag.description));serializer.endTag("", "description");
				serializer.startTag("", "noteId");serializer.text(String.valueOf(tag.note_id));serializer.endTag("", "noteId");
				serializer.startTag("", "userId");serializer.text(String.valueOf(tag.user_id));serializer.endTag("", "userId");
				serializer.startTag("", "privacy");serializer.text(String.valueOf(tag.privacy));serializer.endTag("", "privacy");
				serializer.startTag("", "createTime");serializer.text(Utils.formatter(tag.create_time) + " CST");serializer.endTag("", "createTime");
				serializer.startTag("", "updateTime");serializer.text(Utils.formatter(tag.update_time) + " CST");serializer.endTag("", "updateTime");
				serializer.startTag("", "deleted");serializer.text(String.valueOf(tag.deleted));serializer.endTag("", "deleted");
			serializer.endTag("", "tag");
			serializer.flush();
		}catch(IllegalArgumentException e){
			e.printStackTrace();
		}catch(IllegalStateException e){
			e.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes one category element. parentId and deleted are written as plain numbers through
	 * String.valueOf.
	 */
	private static void createXMLString(XmlSerializer serializer, Category cate){
		
		try{
			serializer.startTag("", "category");
				serializer.startTag("", "catId");serializer.text(String.valueOf(cate.cat_id));serializer.endTag("", "catId");
				serializer.startTag("", "name");serializer.text(Utils.safeString(cate.name));serializer.endTag("", "name");
				serializer.startTag("", "description");serializer.text(Utils.safeString(cate.description));serializer.endTag("", "description");
				serializer.startTag("", "privacy");serializer.text(String.valueOf(cate.privacy));serializer.endTag("", "privacy");
				serializer.startTag("", "createTime");serializer.text(Utils.formatter(cate.create_time) + " CST");serializer.endTag("", "createTime");
				serializer.startTag("", "updateTime");serializer.text(Utils.formatter(cate.update_time) + " CST");serializer.endTag("", "updateTime");
				serializer.startTag("", "userId");serializer.text(String.valueOf(cate.user_id));serializer.endTag("", "userId");
				serializer.startTag("", "parentId");serializer.text(String.valueOf(cate.parent_id));serializer.endTag("", "parentId");
				serializer.startTag("", "deleted");serializer.text(String.valueOf(cate.deleted));serializer.endTag("", "deleted");
			serializer.endTag("", "category");
			serializer.flush();
		}catch(IllegalArgumentException e){
			e.printStackTrace();
		}catch(IllegalStateException e){
			e.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes one attachment. clientPath is always written empty whatever the object holds, and
	 * updateTime is not written even though addAttachContent reads it.
	 */
	private static void createXMLString(XmlSerializer serializer, Attachment atta){
		
		try{
			serializer.startTag("", "attachment");
				serializer.startTag("", "attachmentId");serializer.text(String.valueOf(atta.attachment_id));serializer.endTag("", "attachmentId");
				serializer.startTag("", "noteId");serializer.text(String.valueOf(atta.note_id));serializer.endTag("", "noteId");
				serializer.startTag("", "createTime");serializer.text(Utils.formatter(atta.create_time) + " CST");serializer.endTag("", "createTime");
				serializer.startTag("", "serverPath");serializer.text(Utils.safeString(atta.server_path));serializer.endTag("", "serverPath");
				serializer.startTag("", "clientPath");serializer.text("");serializer.endTag("", "clientPath");
				serializer.startTag("", "name");serializer.text(Utils.safeString(atta.name));serializer.endTag("", "name");
				serializer.startTag("", "deleted");serializer.text(String.valueOf(atta.deleted));serializer.endTag("", "deleted");
				serializer.startTag("", "size");serializer.text(String.valueOf(atta.size));serializer.endTag("", "size");
			serializer.endTag("", "attachment");
			serializer.flush();
		}catch(IllegalArgumentException e){
			e.printStackTrace();
		}catch(IllegalStateException e){
			e.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * SAX callbacks that keep no state of their own. Everything they build lives in the fields and
	 * lists of the enclosing SyncDTO.
	 */
	private class SyncDTOHand extends DefaultHandler{
		
		public void startDocumnet() throws SAXException{
			System.gc();
		}
		
		// External entities resolve to empty input so nothing outside the document is read
		@Override
		public InputSource resolveEntity(String publicId, String systemId) throws IOException, SAXException{
			return new InputSource(new StringReader(""));
		}
		
		/**
		 * Container tags set the routing code, and all except note, lastTime and hasMore also
		 * create a fresh entity. Every start tag, container or leaf, records its name, opens text
		 * capture and empties the buffer, so each leaf's text starts from nothing.
		 */
		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException{
			if(localName.equals("category")){
				category = new Category();
				data_type = 3;
			}
			else if(localName.equals("noteWithResource")){
				noteWithRource = new NoteWithResource();
				data_type = 5;
			} else if(localName.equals("tag")){
				tag = new Tag();
				data_type = 2;
			} else if(localName.equals("attachment")){
				attachment = new Attachment();
				data_type = 4;
			} else if(localName.equals("note")){
				data_type = 1;
			} else if(localName.equals("resource")){
				resource = new Resource();
				data_type = 6;
			} else if(localName.equals("lastTime")){
				data_type = 8;
			} else if(true == localName.equals("hasMore")){
				data_type = 7;
			}
			tagName = localName;
			startContent = true;
			buffer.delete(0, buffer.length());
		}
		
		/**
		 * Example: for a category with catId 7 whose last leaf is deleted 0, the closing catId tag
		 * finds data_type 3, tagName "catId" and buffer "7", so it sets cat_id to 7. At the
		 * closing category tag, tagName is still "deleted" and the buffer still holds "0", so that
		 * leaf is applied a second time before the category is appended.
		 */
		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException{
			// data_type changes on the start tags matched above (and is cleared after lastTime) and
			// stays set for the leaves inside. Each leaf is therefore routed to the most recently
			// opened entity. Code 5 and any unmatched code store nothing.
			switch(data_type){
				case 1:
					addNoteContent(tagName, buffer.toString());
					break;
				case 2:
					addTagContent(tagName, buffer.toString());
					break;
				case 3:
					addCateContent(tagName, buffer.toString());
					break;
				case 4:
					addAttachContent(tagName, buffer.toString());
					break;
				case 6:
					addResource(tagName, buffer.toString());
					break;
				case 7:
					hasMore = Boolean.parseBoolean(buffer.toString());
					break;
				case 8:
					lastTime_string = buffer.toString();
					lastTime = Utils.parseDate(lastTime_string);
					// lastTime is a single leaf, so a following element such as an empty list
					// must not read its own text into lastTime.
					data_type = 0;
					break;
				default:;
			}
			// Container end tags add the finished entity after the leaf dispatch above. A resource
			// goes into the current note's list rather than a top-level list.
			if(localName.equals("resource")){
				noteWithRource.resourceList.add(resource);
			}
			if(localName.equals("attachment")){
				attachmentList.add(attachment);
			}
			
			if(localName.equals("tag")){
				tagList.add(tag);
			}
			if(localName.equals("category")){
				cateList.add(category);
			}
			// Hands the finished note to onNoteWithResource, which also writes to the database.
			if(localName.equals("noteWithResource")){
				onNoteWithResource(noteWithRource);
			}
			// Closes text capture, so no text is gathered again until the next start tag.
			startContent = false;
		}
		
		@Override
		public void characters(char[] ch, int start, int length) throws SAXException{
			if(startContent){
				buffer.append(ch, start, length);
			}
		}
		
		/**
		 * serverPath, clientPath and name are appended with += rather than assigned, while size is
		 * parsed with Float.parseFloat. Names not listed are ignored.
		 */
		private void addResource(String tagName, String value){
			if( true == tagName.equals("noteId")){
				resource.note_id = Long.parseLong(value);
			} else if( true == tagName.equals("createTime")){
				resource.create_time = Utils.parseDate(value);
			} else if( true == tagName.equals("size")){
				resource.size = Float.parseFloat(value);
			} else if( true == tagName.equals("serverPath")){
				resource.server_path += value;
			} else if( true == tagName.equals("clientPath")){
				resource.client_path += value;
			} else if( true == tagName.equals("name")){
				resource.name += value;
			} 
			
		}
		
		/**
		 * Once a deleted value of 2 has been stored, every later leaf of this note is ignored.
		 * content is kept here as raw Base64 text and decoded in onNoteWithResource. Leaves not
		 * listed, such as likeCount or hasVoice, are ignored. Empty or non-numeric text in a
		 * numeric leaf throws NumberFormatException, which none of the constructors catch.
		 */
		private void addNoteContent(String tagName, String value){
			if(noteWithRource.note.deleted != 2){
				if( true == tagName.equals("noteId")){
					noteWithRource.note.note_id = Long.parseLong(value);
				} else if( true == tagName.equals("title")){
					noteWithRource.note.title = value;
				} else if( true == tagName.equals("description")){
					noteWithRource.note.description = value;
				} else if( true == tagName.equals("content")){
					noteWithRource.note.content = value;
				} else if( true == tagName.equals("type")){
					noteWithRource.note.type = Integer.parseInt(value);
				} else if( true == tagName.equals("sourceProgram")){
					noteWithRource.note.source_program = value;
				} else if( true == tagName.equals("size")){
					noteWithRource.note.size = Integer.parseInt(value);
				} else if( true == tagName.equals("serverPath")){
					noteWithRource.note.server_path = value;
				} else if( true == tagName.equals("url")){
					noteWithRource.note.url = value;
				} else if( true == tagName.equals("thumbnail")){
					noteWithRource.note.thumbnail = value;
				} else if( true == tagName.equals("hasPicture")){
					noteWithRource.note.has_picture = Boolean.parseBoolean(value);
				} else if( true == tagName.equals("hasEncrypt")){
					noteWithRource.note.has_encrypt = Boolean.parseBoolean(value);
				} else if( true == tagName.equals("hasAttachment")){
					noteWithRource.note.has_attachment = Boolean.parseBoolean(value);
				} else if( true == tagName.equals("privacy")){
					noteWithRource.note.privacy = Integer.parseInt(value);
				} else if( true == tagName.equals("deleted")){
					noteWithRource.note.deleted = Integer.parseInt(value);
				} else if( true == tagName.equals("viewCount")){
					noteWithRource.note.view_count= Integer.parseInt(value);
				} else if( true == tagName.equals("shareCount")){
					noteWithRource.note.share_count = Integer.parseInt(value);
				} else if( true == tagName.equals("tagCount")){
					noteWithRource.note.tag_count = Integer.parseInt(value);
				} else if( true == tagName.equals("createGpsX")){
					noteWithRource.note.gps_x = value;
				} else if( true == tagName.equals("createGpsY")){
					noteWithRource.note.gps_y = value;
				} else if( true == tagName.equals("createTime")){
					noteWithRource.note.create_time = Utils.parseDate(value);
				} else if( true == tagName.equals("updateTime")){
					noteWithRource.note.update_time = Utils.parseDate(value);
				} else if( true == tagName.equals("createType")){
					noteWithRource.note.create_type = Integer.parseInt(value);
				} else if( true == tagName.equals("sourceUrl")){
					noteWithRource.note.source_url = value;
				} else if( true == tagName.equals("userId")){
					noteWithRource.note.user_id = Integer.parseInt(value);
				} else if( true == tagName.equals("categoryId")){
					noteWithRource.note.category_id = Long.parseLong(value);
				} 
			}
		}
		/**
		 * Maps each tag leaf onto the current tag. ids are parsed with Long.parseLong, and user
		 * id, privacy and deleted with Integer.parseInt.
		 */
		private void addTagContent(String tagName, String value){
			if( true == tagName.equals("tagId")){
				tag.tag_id = Long.parseLong(value);
			} else if( true == tagName.equals("name")){
				tag.name = value;
			} else if( true == tagName.equals("description")){
				tag.description = value;
			} else if( true == tagName.equals("noteId")){
				tag.note_id = Long.parseLong(value);
			} else if( true == tagName.equals("userId")){
				tag.user_id = Integer.parseInt(value);
			} else if( true == tagName.equals("privacy")){
				tag.privacy = Integer.parseInt(value);
			} else if( true == tagName.equals("createTime")){
				tag.create_time = Utils.parseDate(value);
			} else if( true == tagName.equals("updateTime")){
				tag.update_time = Utils.parseDate(value);
			} else if( true == tagName.equals("deleted")){
				tag.deleted = Integer.parseInt(value);
			} 
		}
		
		/**
		 * Maps each category leaf onto the current category. catId and parentId are parsed as
		 * long, and privacy, userId and deleted as int.
		 */
		private void addCateContent(String tagName, String value){
			if( true == tagName.equals("catId")){
				category.cat_id = Long.parseLong(value);
			} else if( true == tagName.equals("name")){
				category.name = value;
			} else if( true == tagName.equals("description")){
				category.description = value;
			} else if( true == tagName.equals("privacy")){
				category.privacy = Integer.parseInt(value);
			} else if( true == tagName.equals("createTime")){
				category.create_time = Utils.parseDate(value);
			} else if( true == tagName.equals("updateTime")){
				category.update_time = Utils.parseDate(value);
			} else if( true == tagName.equals("userId")){
				category.user_id = Integer.parseInt(value);
			} else if( true == tagName.equals("parentId")){
				category.parent_id = Long.parseLong(value);
			} else if( true == tagName.equals("deleted")){
				category.deleted = Integer.parseInt(value);
			} 
		}
		
		/**
		 * Maps each attachment leaf onto the current attachment, including updateTime and
		 * clientPath, which the attachment writer never fills from the object.
		 */
		private void addAttachContent(String tagName, String value){
			if( true == tagName.equals("attachmentId")){
				attachment.attachment_id = Long.parseLong(value);
			} else if( true == tagName.equals("noteId")){
				attachment.note_id = Long.parseLong(value);
			} else if( true == tagName.equals("createTime")){
				attachment.create_time = Utils.parseDate(value);
			} else if( true == tagName.equals("serverPath")){
				attachment.server_path = value;
			} else if( true == tagName.equals("clientPath")){
				attachment.client_path = value;
			} else if( true == tagName.equals("updateTime")){
				attachment.update_time = Utils.parseDate(value);
			} else if( true == tagName.equals("name")){
				attachment.name = value;
			} else if( true == tagName.equals("size")){
				attachment.size = Float.parseFloat(value);
			} else if( true == tagName.equals("deleted")){
				attachment.deleted = Integer.parseInt(value);
			} 
		}
	}
	
	
	/**
	 * Text of the element being read, shared by all handler callbacks. Only start tags clear it,
	 * so after a leaf closes it keeps that leaf's text until the next start tag.
	 */
	private StringBuilder buffer = new StringBuilder();

	/**
	 * Runs at each closing noteWithResource tag. It first adds to noteList a slim copy holding
	 * only note_id, deleted and the same resourceList object. A note whose deleted value is 2 is
	 * then removed with iDb.delete; any other note has its content decoded and is saved with
	 * iDb.replace.
	 */
	private void onNoteWithResource(NoteWithResource noteH){
		NoteWithResource noteR = new NoteWithResource();
		noteR.note.note_id = noteH.note.note_id;
		noteR.note.deleted = noteH.note.deleted;
		noteR.resourceList = noteH.resourceList;
		noteList.add(noteR);	

		Note note = noteH.note;
		if (note.deleted == 2) 
			iDb.delete(note);
		else {
			try {
				// Turns the Base64 text back into a UTF-8 string. If that throws, the exception is
				// printed and the note is saved with its content still in Base64.
				note.content = new String(Base64.decode(note.content, android.util.Base64.DEFAULT), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			iDb.replace(note);	
		}
		// Runs for deleted and saved notes alike. For note_id 42 this calls deleteSync("1", "42").
		iDb.deleteSync("1", String.valueOf(note.note_id));
		
		System.gc();
	}
}
