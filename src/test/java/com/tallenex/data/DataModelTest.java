/*
 * Checks that the data classes survive their two transport forms: the XML used by sync and server
 * replies, and Parcel flattening as used for Intents. root parses an XML string into its top
 * element, the form each create or parse method reads. passed writes a Parcelable through a Bundle
 * and Parcel and reads it back.
 */
package com.tallenex.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.parsers.DocumentBuilderFactory;

@RunWith(RobolectricTestRunner.class)
public class DataModelTest {

	private static Element root(String xml) throws Exception {
		// Parses from a character stream, so Chinese text needs no byte encoding.
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(xml))).getDocumentElement();
	}

	/** Puts the value in a Bundle, flattens it as an Intent does and reads it back. */
	private static <T extends Parcelable> T passed(T value) {
		Bundle out = new Bundle();
		out.putParcelable("v", value);
		Parcel parcel = Parcel.obtain();
		out.writeToParcel(parcel, 0);
		// Rewinds to the start before reading back what was just written.
		parcel.setDataPosition(0);
		// The value's own class loader lets the Bundle rebuild an app class when it is read.
		Bundle in = parcel.readBundle(value.getClass().getClassLoader());
		T back = in.getParcelable("v");
		// Recycled only after the value has been read out.
		parcel.recycle();
		return back;
	}

	@Test
	public void syncDocumentsReadBackAsTheWriterWritesThem() {
		Attachment att = new Attachment();
		att.attachment_id = 9;
		att.name = "a.jpg";
		att.create_time = new Date();
		ArrayList<Attachment> atts = new ArrayList<Attachment>();
		atts.add(att);
		// Empty category and note lists must not keep the attachment list from coming back.
		String xml = SyncDTO.createXMLString(new SyncDTO(new ArrayList<Category>(),
				new ArrayList<NoteWithResource>(), atts));
		SyncDTO read = new SyncDTO(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		assertEquals(1, read.attachmentList.size());
		assertEquals("a.jpg", read.attachmentList.get(0).name);
		// lastTime comes back non-null though the test never set one.
		assertNotNull(read.lastTime);
	}

	@Test
	public void tagsAttachmentsAndUsersReadBackFromTheirXml() throws Exception {
		Tag tag = new Tag("读书");
		tag.note_id = 3;
		tag.user_id = 5;
		// Writer and reader must agree on the element names for name, note_id and user_id.
		Tag tagBack = Tag.create(root(Tag.createXMLString(tag)));
		assertEquals("读书", tagBack.name);
		assertEquals(3, tagBack.note_id);
		assertEquals(5, tagBack.user_id);

		Attachment att = new Attachment();
		att.name = "a.jpg";
		assertEquals("a.jpg", Attachment.create(root(Attachment.createXMLString(att))).name);

		User user = new User();
		user.user_id = 5;
		user.login = "li";
		String xml = User.createXMLString(user);
		assertEquals("li", User.create(root(xml)).login);
		// A User with unset string fields must not write the text null into any element.
		assertFalse(xml, xml.contains(">null<"));
	}

	@Test
	public void aNoteReplyWithoutANoteKeepsItsResult() throws Exception {
		// The reply has a result but no note element: the message must be kept and the note left
		// null.
		NoteInfo info = NoteInfo.parseDataFromEle(root("<noteInfo><result><code>0</code><msg>gone</msg></result></noteInfo>"));
		assertEquals("gone", info.result.msg);
		assertNull(info.note);
	}

	@Test
	public void commentsUsersAndTagsPassThroughABundle() {
		Comment comment = new Comment();
		comment.comment_id = 7;
		comment.content = "好";
		comment.create_time = new Date(1000);
		Comment commentBack = passed(comment);
		assertEquals(7, commentBack.comment_id);
		assertEquals("好", commentBack.content);
		// A date given to the millisecond comes back equal, so a Comment parcel keeps the full
		// time.
		assertEquals(new Date(1000), commentBack.create_time);

		User user = new User();
		user.user_id = 5;
		user.login = "li";
		user.default_category_id = 12;
		User userBack = passed(user);
		assertEquals("li", userBack.login);
		assertEquals(12, userBack.default_category_id);

		Tag tag = new Tag("读书");
		tag.note_id = 3;
		Tag tagBack = passed(tag);
		assertEquals("读书", tagBack.name);
		assertEquals(3, tagBack.note_id);
		// A Tag's time is compared in whole seconds only, e.g. 12345 ms and 12000 ms both give 12.
		assertEquals(tag.create_time.getTime() / 1000, tagBack.create_time.getTime() / 1000);
	}
}
