/*
 * Runs whole sync rounds against the server from the SignedIn.Server rule. writeNote stores a
 * category, a note in it, and a photo file with its attachment row for the signed-in user. The
 * first test plays two phones: it sets the first aside, syncs a fresh one, edits the note there,
 * then brings the first back to pull the edit. The other two tests stop the server or answer with
 * a page in its place, and check that nothing is marked as synced while the changes wait for
 * upload.
 */
package com.tallenex.rsync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static com.tallenex.rsync.SyncPhone.bringBack;
import static com.tallenex.rsync.SyncPhone.putAside;
import static com.tallenex.rsync.SyncPhone.sync;

import com.tallenex.android.SignedIn;
import com.tallenex.data.Attachment;
import com.tallenex.data.Category;
import com.tallenex.data.Note;
import com.tallenex.database.DatabaseRobot;
import com.tallenex.host.Phone;
import com.tallenex.rsync.db.impl.DbHelper;
import com.tallenex.rsync.model.NoteRevision;
import com.tallenex.utils.InfoConstants;
import com.tallenex.utils.Setting;
import com.tallenex.utils.Utils;
import com.telririo.database.telriRioDatabase;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SyncRoundTest {
	/**
	 * Four known bytes let the downloaded file be compared exactly.
	 */
	private static final byte[] PHOTO = { 1, 2, 3, 4 };
	@Rule
	public final SignedIn.Server server = new SignedIn.Server();

	@Before
	public void setUp() {
		Phone.reset();
	}

	/** Saves a note with a category and a photo as CreateNewCategoryActivity and CreateNoteActivity do. */
	private Note writeNote() throws Exception {
		DatabaseRobot idb = new DatabaseRobot(telriRioDatabase.getInstance());
		Category cat = new Category();
		cat.cat_id = Utils.generateID(Setting.USER_ID);
		cat.name = "旅行";
		cat.create_time = cat.update_time = new Date();
		cat.user_id = Setting.USER_ID;
		idb.getDB().replace(cat);
		Note note = new Note();
		note.note_id = Utils.generateID(Setting.USER_ID);
		note.title = note.description = note.content = "西湖边散步";
		note.category_id = cat.cat_id;
		note.user_id = Setting.USER_ID;
		note.type = 1;
		note.create_time = note.update_time = new Date();
		idb.getDB().insertNote(note);
		Attachment photo = new Attachment();
		photo.note_id = note.note_id;
		photo.client_path = Utils.generateAttachmentPath(note.note_id, "jpg");
		// The name is the last part of the path, so the attachment row and the file on disk agree.
		photo.name = new File(photo.client_path).getName();
		photo.create_time = new Date();
		photo.attachment_id = Utils.generateID(Setting.USER_ID);
		// The photo file is on disk before its row is inserted.
		Files.write(new File(photo.client_path).toPath(), PHOTO);
		idb.getDB().insertAttachment(photo);
		return note;
	}

	@Test
	public void notesReachASecondPhoneAndItsEditComesBack() throws Exception {
		SignedIn.as("round@example.com", "secret1");
		Note note = writeNote();
		// The first phone uploads; putAside then keeps its folder and sync state.
		sync(null);
		File aside = new File(Phone.STORAGE, "phone1");
		Map<String, ?> phone1 = putAside(aside);
		SignedIn.logIn("round@example.com", "secret1");
		// Logging in again on an empty phone and syncing downloads the note.
		sync(null);

		DatabaseRobot idb = new DatabaseRobot(telriRioDatabase.getInstance());
		Note got = idb.getDB().queryNote(String.valueOf(note.note_id));
		assertEquals("西湖边散步", got.content);
		assertEquals("旅行", idb.getCategoryName(got.category_id));
		ArrayList<Attachment> atts = idb.getAttachments(String.valueOf(note.note_id));
		File photo = new File(Setting.ATTACHMENT_DIR_PATH + note.note_id, atts.get(0).name);
		// A full sync brings the attachment row but not its file.
		assertFalse(photo.exists());
		// Passing the list downloads just those files, which must match the bytes written on the
		// first phone.
		sync(atts);
		assertArrayEquals(PHOTO, Files.readAllBytes(photo.toPath()));
		// The row's create_time must survive the download.
		assertEquals(atts.get(0).create_time, idb.getAttachments(String.valueOf(note.note_id)).get(0).create_time);

		Thread.sleep(1000); // times are stored to the second: only a later edit wins
		got.title = got.description = got.content = "雷峰塔";
		// The new update_time is what makes this edit win over the copy on the server.
		got.update_time = new Date();
		idb.update(got);
		sync(null);

		bringBack(aside, phone1);
		SignedIn.logIn("round@example.com", "secret1");
		// The first phone has its old sync state back, so this sync must pull the second phone's
		// edit into both title and content.
		sync(null);
		Note back = telriRioDatabase.getInstance().queryNote(String.valueOf(note.note_id));
		assertEquals("雷峰塔", back.title);
		assertEquals("雷峰塔", back.content);
	}

	@Test
	public void serverDownKeepsChangesForTheNextSync() throws Exception {
		SignedIn.as("down@example.com", "secret1");
		Note note = writeNote();
		// The stored revision 3 is for an id one above the note's.
		NoteRevision listed = new NoteRevision(); // listed by an earlier sync, not yet downloaded
		listed.setNoteId(note.note_id + 1);
		listed.setMaxRevision(3);
		DbHelper.getInstance().saveNoteRevision(Collections.singletonList(listed));
		// Stopped, so every request of the sync fails.
		server.stop();
		sync(null);
		// After the failure the sync flag is clear and the note still has revision 0 and waits in
		// the upload list.
		assertFalse(InfoConstants.isSyncNow);
		assertEquals(0, DbHelper.getInstance().getRevision("note", note.note_id));
		assertFalse(DbHelper.getInstance().getUploadRichnote().isEmpty());
		// The listed revision must still be the only one kept.
		assertEquals(1, DbHelper.getInstance().queryNoteRevision().size());
	}

	@Test
	public void aWifiLoginPageInPlaceOfTheServerEndsTheSyncAndKeepsChanges() throws Exception {
		SignedIn.as("portal@example.com", "secret1");
		Note note = writeNote();
		server.stop();
		// Answers every request with status 200 and an HTML page; the asserts require the sync to
		// fail and keep the changes although the status says success.
		HttpServer portal = SignedIn.serverAnswering(ex -> {
			byte[] page = "<html><body>请登录 Wi-Fi</body></html>".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, page.length);
			ex.getResponseBody().write(page);
			ex.close();
		});
		try {
			sync(null);
		} finally {
			// stop(0) closes at once without waiting for open exchanges.
			portal.stop(0);
		}
		assertFalse(InfoConstants.isSyncNow);
		assertEquals(0, DbHelper.getInstance().getRevision("note", note.note_id));
		assertFalse(DbHelper.getInstance().getUploadRichnote().isEmpty());
	}
}
