/*
 * Tests DatabaseRobot over a freshly installed database: paging and ordering of notes, search, the
 * welcome note, share rows, comments, messages and category search. setUp resets the phone and
 * installs the database before each test, then wraps the telriRioDatabase singleton, so each test
 * sees only what it saves. save writes a note for user 5 with times derived from its id, which
 * lets the order tests predict their results.
 */
package com.tallenex.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tallenex.host.Phone;
import com.tallenex.data.Category;
import com.tallenex.data.Comment;
import com.tallenex.data.Message;
import com.tallenex.data.Note;
import com.tallenex.database.table.MessageTable;
import com.tallenex.database.table.NoteTable;
import com.tallenex.rsync.CreateDefaultNote;
import com.tallenex.utils.InfoConstants;
import com.tallenex.utils.Setting;
import com.telririo.database.telriRioDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class DatabaseRobotTest {
	private DatabaseRobot robot;

	@Before
	public void setUp() throws Exception {
		Phone.reset();
		Phone.installDatabase(RuntimeEnvironment.getApplication());
		robot = new DatabaseRobot(telriRioDatabase.getInstance());
	}

	private Note save(long id, long category, String title, String body) {
		Note note = new Note();
		note.note_id = id;
		note.user_id = 5;
		note.category_id = category;
		note.title = title;
		note.description = body;
		note.content = body;
		// Create times rise and update times fall with the id, one minute apart. Note 2, for
		// example, is created at base plus 120000 ms and updated at base minus 120000 ms, so one
		// sort gives ids 5,4,… and the other 1,2,….
		note.create_time = new Date(1000000000000L + id * 60000);
		note.update_time = new Date(1000000000000L - id * 60000);
		robot.save(note);
		return note;
	}

	private static String titles(ArrayList<Note> notes) {
		StringBuilder b = new StringBuilder();
		for (Note n : notes) {
			b.append(n.title).append(' ');
		}
		// trim drops the trailing space; an empty list gives "".
		return b.toString().trim();
	}

	@Test
	public void notesArePagedInCreateOrderAndFilteredByCategory() {
		for (int i = 1; i <= 3; i++) {
			save(i, 11, "work" + i, "body");
		}
		save(4, 12, "home4", "body");
		save(5, 12, "home5", "body");
		// whichOrder is static and picks the sort for the calls that follow.
		InfoConstants.whichOrder = 1;
		// Arguments are offset, count, user and category, 0 meaning all. Pages of two at offsets
		// 0, 2 and 4 over five notes give 2, 2 and 1.
		assertEquals("home5 home4", titles(robot.getNotes(0, 2, 5, 0)));
		assertEquals("work3 work2", titles(robot.getNotes(2, 2, 5, 0)));
		assertEquals("work1", titles(robot.getNotes(4, 2, 5, 0)));
		// Category 12 keeps only the two home notes.
		assertEquals("home5 home4", titles(robot.getNotes(0, 10, 5, 12)));
		InfoConstants.whichOrder = 2;
		assertEquals("work1 work2", titles(robot.getNotes(0, 2, 5, 11)));
		// User 6 owns nothing, so the list is empty.
		assertEquals(0, robot.getNotes(0, 10, 6, 0).size());
	}

	@Test
	public void searchFindsChineseAndEnglishWordsUntilTheNoteIsDeleted() {
		Note weather = save(1, 11, "日记", "今天天气很好，去公园 Walking");
		save(2, 11, "购物", "买水果");
		// A Chinese phrase in the middle of a sentence must match.
		assertEquals("日记", titles(robot.searchNotes("天气", 0, 10, 5)));
		// Lower-case walking finds Walking, so Latin letters match in either case.
		assertEquals("日记", titles(robot.searchNotes("walking", 0, 10, 5)));
		assertEquals("购物", titles(robot.searchNotes("水果", 0, 10, 5)));
		// Search keeps to the user: user 6 finds nothing.
		assertEquals(0, robot.searchNotes("天气", 0, 10, 6).size());
		robot.delete(weather);
		// After the delete, the note must be gone from both search and listing.
		assertEquals(0, robot.searchNotes("天气", 0, 10, 5).size());
		assertEquals("购物", titles(robot.getNotes(0, 10, 5, 0)));
	}

	@Test
	public void welcomeNoteIsInsertedOnceOverTwoStarts() {
		new CreateDefaultNote().insertDefaultNote();
		// A second start must not add a second copy: one guest note with the fixed id.
		new CreateDefaultNote().insertDefaultNote();
		ArrayList<Note> guest = robot.getNotes(0, 10, 0, 0);
		assertEquals(1, guest.size());
		assertEquals(Setting.DEFAULT_CREATE_NOTE_ID, guest.get(0).note_id);
		assertTrue(robot.getDB().queryNote(String.valueOf(Setting.DEFAULT_CREATE_NOTE_ID)).content.contains("default.jpg"));
	}

	@Test
	public void aNoteSavedAgainAfterItsDeleteShowsAndFindsTheNewBody() {
		robot.delete(save(1, 11, "plan", "apple"));
		save(1, 11, "plan", "banana");
		// Re-saving id 1 after its delete must show the new body and be found by the new text.
		assertEquals("banana", robot.getDB().queryNote("1").content);
		assertEquals("plan", titles(robot.searchNotes("banana", 0, 10, 5)));
	}

	@Test
	public void bodiesKeptInTheNoteRowOrTheShareRowLoadBack() {
		Note old = new Note();
		old.note_id = 3;
		old.user_id = 5;
		old.title = "old";
		old.content = "旧正文";
		// Writes a row straight into the database file with NoteTable.makeContentValue, bypassing
		// DatabaseRobot. The body kept only in that row must load through queryNote and
		// getNotesByAll.
		SQLiteDatabase file = SQLiteDatabase.openDatabase(Setting.DB_DIR_PATH + Setting.DB_NAME, null,
				SQLiteDatabase.OPEN_READWRITE);
		file.insert("note", null, NoteTable.makeContentValue(old, 0));
		file.close();
		assertEquals("旧正文", robot.getDB().queryNote("3").content);
		assertEquals("旧正文", robot.getNotesByAll(0, 10, 5).get(0).content);

		old.note_id = 8;
		old.content = "分享正文";
		// The share row is separate: insert, read and update by id.
		robot.insertShareNote(old);
		assertEquals("分享正文", robot.queryShareNoteContent("8").content);
		robot.updateShareNote("8", "改过的");
		assertEquals("改过的", robot.queryShareNoteContent("8").content);
	}

	@Test
	public void commentsAndRepliesKeepTheirOwnIdsAndLinks() {
		Comment[] comments = new Comment[2];
		for (int i = 0; i < 2; i++) {
			comments[i] = new Comment();
			// This gives comment 3 on note 7 and comment 7 on note 3, so a lookup that took
			// note_id for comment_id would find the wrong row.
			comments[i].comment_id = 3 + 4 * i;
			comments[i].note_id = 7 - 4 * i;
			comments[i].content = "c" + comments[i].comment_id;
			comments[i].create_time = new Date();
			robot.save(comments[i]);
		}
		assertEquals("c7", robot.getCommentByCid("7").content);
		robot.getDB().deleteComment(comments[1]);
		// Deleting comment 7 must leave comment 3.
		assertNull(robot.getCommentByCid("7"));
		assertEquals("c3", robot.getCommentByCid("3").content);

		robot.getDB().insertMessage(Message.create());
		Cursor cursor = robot.getDB().queryMessage("45");
		// The message found must keep its parent_id apart from its own id.
		assertEquals(44, MessageTable.parseCursor(cursor).parent_id);
		// The cursor is closed by the caller.
		cursor.close();
	}

	@Test
	public void categorySearchKeepsToTheUser() {
		// Users 5 and 6 each get a category whose name is 工作 plus their id. The pattern 工作%
		// matches both, so a count of 1 shows the search also filters by user.
		for (int user = 5; user <= 6; user++) {
			Category cat = new Category();
			cat.cat_id = user;
			cat.user_id = user;
			cat.name = "工作" + user;
			robot.insertCategory(cat);
		}
		Cursor cursor = robot.getDB().searchCategoryByUser("5", "工作%");
		assertEquals(1, cursor.getCount());
		cursor.close();
	}
}
