/*
 * Covers writing, editing and sharing notes through the note, category and attachment screens.
 * Results are checked in the database through DatabaseRobot and in files under
 * Setting.ATTACHMENT_DIR_PATH. Robolectric does not launch started activities, so the helpers take
 * each intent from waitForStart or the activity shadow, build the next screen with open or shown,
 * and pass results back with answer. The main looper is idled after each step so posted work has
 * run. A test starts either as a guest, with the database installed and user 0, or as a newly
 * signed-in user. The static counter users keeps account names and note ids distinct across tests
 * that share the class-wide server. Attachment screens are driven by posting their handler
 * messages directly, in place of finished background downloads and playback ticks.
 */
package com.tallenex.android;

import static com.tallenex.android.SignedIn.type;
import static com.tallenex.android.SignedIn.waitFor;
import static com.tallenex.android.SignedIn.waitForStart;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;

import com.tallenex.android.main.MainActivity;
import com.tallenex.data.Attachment;
import com.tallenex.data.Category;
import com.tallenex.data.Note;
import com.tallenex.database.DatabaseRobot;
import com.tallenex.host.MediaStoreHost;
import com.tallenex.host.Phone;
import com.tallenex.rsync.SyncPhone;
import com.tallenex.utils.InfoConstants;
import com.tallenex.utils.Setting;
import com.telririo.database.telriRioDatabase;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class NotesTest {
	@ClassRule
	public static final SignedIn.Server server = new SignedIn.Server();
	/**
	 * Static so it keeps counting across tests. Both signIn and noteWith increment it, so every
	 * account name and note id is new within the run.
	 */
	private static int users;

	@Before
	public void setUp() {
		Phone.reset();
		// Clears the login state and user id a previous signed-in test left behind, so a guest
		// test runs as user 0.
		InfoConstants.LoginState = false;
		Setting.USER_ID = 0;
	}

	private static DatabaseRobot db() {
		// Wraps the database singleton in a new robot on every call, so nothing is held between
		// queries.
		return new DatabaseRobot(telriRioDatabase.getInstance());
	}

	private static void guest() throws Exception {
		// Installs the database without signing in, so notes and categories belong to user 0.
		Phone.installDatabase(RuntimeEnvironment.getApplication());
	}

	private static void signIn() throws Exception {
		// Each call signs in a fresh account, writer1, writer2 and so on, with the same password.
		SignedIn.as("writer" + (++users) + "@example.com", "secret1");
	}

	private static <T extends Activity> T open(Class<T> cls, Intent intent) {
		return shown(cls, intent).get();
	}

	private static <T extends Activity> ActivityController<T> shown(Class<T> cls, Intent intent) {
		// setup() runs the activity up to resumed. The idle that follows lets work posted during
		// creation finish before the test looks at the screen.
		ActivityController<T> screen = Robolectric.buildActivity(cls, intent).setup();
		SignedIn.idle();
		return screen;
	}

	/** Hands the callee's result to the caller, as the system does when the callee finishes. */
	private static void answer(Activity caller, Activity callee) {
		// The callee must already have finished, or there is no result to pass back.
		assertTrue(callee.isFinishing());
		// Takes the caller's next pending start-for-result to recover the request code. Each
		// answer therefore consumes one start, in the order the starts were made.
		int request = shadowOf(caller).getNextStartedActivityForResult().requestCode;
		shadowOf(caller).callOnActivityResult(request, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
		SignedIn.idle();
	}

	private static Category addCategory(String name) {
		Category c = new Category();
		// Fixed id 777, which tests later expect as the saved category. replace() means a second
		// call overwrites the same row instead of adding another.
		c.cat_id = 777;
		c.name = name;
		// Uses the user id current at the time of the call, so the category must be added after
		// signIn for a signed-in test.
		c.user_id = Setting.USER_ID;
		c.create_time = c.update_time = new Date();
		db().getDB().replace(c);
		return c;
	}

	/** In the category picker: taps the named notebook and leaves with it. */
	private static void choose(CreateNoteCategoryActivity picker, String name) {
		ListView list = picker.findViewById(R.id.create_category_list);
		// Clicks every row whose name matches; with unique names that is a single click. The back
		// button then leaves the picker with the chosen notebook as its result.
		for (int i = 0; i < list.getCount(); i++) {
			if (name.equals(((Category) list.getItemAtPosition(i)).name)) {
				shadowOf(list).performItemClick(i);
			}
		}
		picker.findViewById(R.id.back_btn).performClick();
	}

	private static void pick(Activity caller, Intent request, String name) {
		CreateNoteCategoryActivity picker = open(CreateNoteCategoryActivity.class, request);
		choose(picker, name);
		answer(caller, picker);
	}

	private static File galleryPicture() throws Exception {
		File f = new File(Phone.STORAGE, "DCIM/park.jpg");
		f.getParentFile().mkdirs();
		// Writes a real 64 by 48 JPEG so screens that decode or copy the image get valid data.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", f);
		return f;
	}

	private static File voiceMemo() throws Exception {
		File f = new File(Phone.STORAGE, "Music/memo.amr");
		f.getParentFile().mkdirs();
		// The content is later compared byte for byte with the attached copy.
		Files.write(f.toPath(), "#!AMR\n voice".getBytes());
		return f;
	}

	private static LinearLayout rows(Activity a) {
		// AttachmentListAct lays its rows in img_ll, while the note screens use CRE_cttach_media.
		return a.findViewById(a instanceof AttachmentListAct ? R.id.img_ll : R.id.CRE_cttach_media);
	}

	/** Taps a view of the given attachment row. */
	private static void tap(Activity a, int row, int id) {
		rows(a).getChildAt(row).findViewById(id).performClick();
		SignedIn.idle();
	}

	/** The image viewer comes back with result 66 and no image deleted: the rows are rebuilt. */
	private static void viewerReturns(Activity a) {
		Bundle viewer = new Bundle();
		viewer.putIntegerArrayList("indexlist", new ArrayList<>());
		// Tests play and delete only after this call, so those taps go through the rebuilt rows
		// rather than the first ones.
		shadowOf(a).callOnActivityResult(0, 66, new Intent().putExtra("map", viewer));
		SignedIn.idle();
	}

	/** Confirms the open dialog. */
	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		SignedIn.idle();
	}

	/** Every sound plays for five seconds; gives the players made from now on. */
	private static List<MediaPlayer> speaker() {
		// Every data source reports a duration of 5000 ms, which is why tests expect 5000 as the
		// seek bar's maximum.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
		List<MediaPlayer> players = new ArrayList<>();
		// Collects every player created from now on, so gone can check that each one has been
		// released.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		return players;
	}

	/**
	 * Plays the audio row and lets a progress tick arrive, then taps stop just after another tick
	 * is queued; gives the maximum of the row's seek bar while it played.
	 */
	private static int playedAndStopped(Activity a, int row, Handler ticks) {
		tap(a, row, R.id.player_start_img);
		// The first tick is handled while the sound plays, so the seek bar is set up before its
		// maximum is read. The second tick is queued but not yet handled when stop is tapped, so
		// stopping happens with a pending tick.
		ticks.sendEmptyMessage(99);
		SignedIn.idle();
		int max = ((SeekBar) rows(a).getChildAt(row).findViewById(R.id.time_progress)).getMax();
		ticks.sendEmptyMessage(99);
		tap(a, row, R.id.player_stop_img);
		return max;
	}

	/** The screen goes (as the system ends it), and every player it made is released. */
	private static void gone(ActivityController<?> screen, List<MediaPlayer> players) {
		screen.destroy();
		for (MediaPlayer p : players) {
			// END is the state a released player reaches; any other state means the screen left a
			// player unreleased.
			assertEquals(ShadowMediaPlayer.State.END, shadowOf(p).getState());
		}
	}

	/** A note of the given type whose attachments are the named files; those in missing are not on this phone. */
	private static Note noteWith(int type, long category, String[] names, String... missing) throws Exception {
		Note note = new Note();
		// Offset by the users counter, so for example the third increment gives note 6003 and ids
		// never clash within a run.
		note.note_id = 6000 + (++users);
		note.user_id = Setting.USER_ID;
		note.category_id = category;
		note.title = note.description = note.content = "带附件的笔记";
		note.type = type;
		note.create_time = note.update_time = new Date();
		db().save(note);
		for (String name : names) {
			Attachment a = new Attachment();
			a.note_id = note.note_id;
			a.name = name;
			a.client_path = Setting.ATTACHMENT_DIR_PATH + note.note_id + "/" + name;
			a.create_time = new Date();
			// The note id times ten plus the rows already stored, so note 6003 with three names
			// gives 60030, 60031 and 60032. This stays unique for up to ten attachments.
			a.attachment_id = note.note_id * 10 + db().getAttachments(String.valueOf(note.note_id)).size();
			db().getDB().insertAttachment(a);
			// Names listed in missing get a database row but no file, so the screen must fetch
			// them before showing them.
			if (!Arrays.asList(missing).contains(name)) {
				fileAt(a.client_path);
			}
		}
		return note;
	}

	private static File fileAt(String path) throws Exception {
		File f = new File(path);
		f.getParentFile().mkdirs();
		// Creates the parent directories, then writes a 32 by 24 JPEG at the exact client path.
		ImageIO.write(new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB), "jpg", f);
		return f;
	}

	/** Picks the gallery picture in the screen's photo dialog. */
	private static void addGalleryPhoto(Activity a, int button) throws Exception {
		// Registered in the media store before the tap, because the screen will resolve the
		// content Uri the gallery returns.
		Uri inGallery = Phone.mediaStore().add(galleryPicture());
		a.findViewById(button).performClick();
		// Item 1 of the photo dialog leads to the gallery pick, as the ACTION_PICK assertion in
		// the gallery test confirms.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent gallery = shadowOf(a).getNextStartedActivityForResult().intent;
		// Delivers the result against the exact intent the screen started, as the system would.
		shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(inGallery));
		SignedIn.idle();
	}

	/** Records a second of the microphone with the screen's voice button. */
	private static void recordVoice(Activity a, int button) throws Exception {
		// Phone.microphone() is prepared first. The one-second pause between the two taps gives a
		// recording of about that length.
		Phone.microphone();
		a.findViewById(button).performClick();
		Thread.sleep(1000);
		a.findViewById(button).performClick();
		SignedIn.idle();
	}

	/** The missing c.jpg arrives by the background download (message 90); gives the rows then. */
	private static int downloaded(Activity a, Note note, Handler handler) throws Exception {
		// The file is written before message 90 is posted, so the screen finds c.jpg on disk when
		// it rebuilds.
		fileAt(Setting.ATTACHMENT_DIR_PATH + note.note_id + "/c.jpg");
		handler.sendEmptyMessage(90);
		SignedIn.idle();
		return rows(a).getChildCount();
	}

	/** Two audio downloads finish (message 91 each), then the screen saves. */
	private static void rebuiltTwiceAndSaved(Activity a, Handler audio) throws Exception {
		// Two rebuilds in a row. Saving afterwards must still keep every attachment exactly once,
		// with no duplicates and none lost.
		audio.sendEmptyMessage(91);
		audio.sendEmptyMessage(91);
		SignedIn.idle();
		a.findViewById(R.id.create_header_storage).performClick();
		waitFor(a::isFinishing);
	}

	private static int savedAttachments(long noteId) {
		int n = 0;
		for (Attachment a : db().getAttachments(String.valueOf(noteId))) {
			// Only rows with deleted == 0 count, so an attachment removed in the screen is not
			// counted even though its row remains.
			n += a.deleted == 0 ? 1 : 0;
		}
		return n;
	}

	@Test
	public void noteWrittenFromTheMainScreenIsListedInItsCategoryAndSearchable() throws Exception {
		signIn();
		Category work = addCategory("工作");
		MainActivity main = open(MainActivity.class, new Intent());
		main.findViewById(R.id.add_note_btn).performClick();
		// The add button opens a popup window, and its create_note entry starts the note screen.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.create_note).performClick();
		Intent request = waitForStart();
		assertEquals(CreateNoteActivity.LAUNCH_ACTION, request.getAction());
		CreateNoteActivity create = open(CreateNoteActivity.class, request);
		String body = "今天天气很好，我们去公园散步，看见很多人在放风筝 walking";
		type(create, R.id.CRE_mainedit, body);
		create.findViewById(R.id.cre_note_category_selection).performClick();
		pick(create, waitForStart(), "工作");
		create.findViewById(R.id.create_header_storage).performClick();
		waitFor(create::isFinishing);
		// 1119 is the result code main expects back from a saved new note.
		assertEquals(1119, shadowOf(create).getResultCode());

		answer(main, create);
		// The note is expected at position 2. When a search matches nothing the adapter still
		// holds two items, so the notes start after those two.
		Note listed = (Note) main.noteView.getItemAtPosition(2);
		// With no separate title, the title is the first 20 characters of the body.
		assertEquals(body.substring(0, 20), listed.title);
		assertEquals(body, db().getDB().queryNote(String.valueOf(listed.note_id)).content);
		assertEquals(work.cat_id, listed.category_id);
		type(main, R.id.home_searchbar, "风筝");
		assertEquals(listed.note_id, ((Note) main.noteView.getAdapter().getItem(2)).note_id);
		type(main, R.id.home_searchbar, "火车");
		// A search with no match leaves only the two items that are always present.
		assertEquals(2, main.noteView.getAdapter().getCount());
	}

	@Test
	public void galleryPhotoAndRecordingAreSavedWithTheNote() throws Exception {
		guest();
		Phone.microphone();
		File picture = galleryPicture();
		Uri inGallery = Phone.mediaStore().add(picture);
		CreateNoteActivity create = open(CreateNoteActivity.class, CreateNoteActivity.createIntent(3));
		create.findViewById(R.id.cre_note_photo_selection).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent gallery = shadowOf(create).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		shadowOf(create).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(inGallery));
		Thread.sleep(1500);
		create.findViewById(R.id.cre_note_voice_selection).performClick();
		SignedIn.idle();
		create.findViewById(R.id.create_header_storage).performClick();
		waitFor(create::isFinishing);

		// The newest note saved for user 0, who is the guest here.
		Note note = db().getNotes(0, 10, 0, 0).get(0);
		// A note saved with no text gets the default title.
		assertEquals("未命名笔记", note.title);
		ArrayList<Attachment> attachments = db().getAttachments(String.valueOf(note.note_id));
		assertEquals(2, attachments.size());
		for (Attachment a : attachments) {
			File kept = new File(Setting.ATTACHMENT_DIR_PATH + note.note_id, a.name);
			if (a.name.endsWith(".jpg")) {
				assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(kept.toPath()));
			} else {
				assertTrue(a.name.endsWith(".amr"));
				assertTrue("a second of sound", kept.length() > 44 + 8000);
			}
		}
	}

	@Test
	public void editedTextAndCategoryAreSaved() throws Exception {
		signIn();
		addCategory("工作");
		Note note = new Note();
		note.note_id = 4242;
		note.user_id = Setting.USER_ID;
		note.category_id = Setting.DEFAULT_CATEGORY_ID;
		note.title = note.description = note.content = "买水果";
		note.type = 1;
		note.create_time = note.update_time = new Date();
		db().save(note);
		MainActivity main = open(MainActivity.class, new Intent());
		shadowOf(main.noteView).performItemClick(2);
		Intent request = waitForStart();
		assertEquals(LookAndEditNoteActivity.LAUNCH_ACTION, request.getAction());
		LookAndEditNoteActivity edit = open(LookAndEditNoteActivity.class, request);
		assertEquals("买水果", ((EditText) edit.findViewById(R.id.CRE_mainedit)).getText().toString());
		type(edit, R.id.CRE_mainedit, "买水果和牛奶");
		edit.findViewById(R.id.cre_note_category_selection).performClick();
		pick(edit, waitForStart(), "工作");
		edit.findViewById(R.id.create_header_storage).performClick();
		waitFor(edit::isFinishing);

		Note saved = db().getDB().queryNote("4242");
		assertEquals("买水果和牛奶", saved.content);
		assertEquals("买水果和牛奶", saved.title);
		// 777 is the id addCategory gave the category picked here.
		assertEquals(777, saved.category_id);
		assertEquals(1, db().searchNotes("牛奶", 0, 10, Setting.USER_ID).size());
	}

	@Test
	public void newCategoryIsListedAndPicked() throws Exception {
		signIn();
		// The picker is given the note's current category as it would receive it from a note
		// screen.
		Intent request = new Intent().putExtra("categoryId", Setting.DEFAULT_CATEGORY_ID).putExtra("categoryName", "默认分类");
		CreateNoteCategoryActivity picker = open(CreateNoteCategoryActivity.class, request);
		picker.findViewById(R.id.create_new_category).performClick();
		Intent create = waitForStart();
		CreateNewCategoryActivity named = open(CreateNewCategoryActivity.class, create);
		type(named, R.id.create_category_edit_et, "旅行");
		named.findViewById(R.id.create_category_achieve).performClick();
		answer(picker, named);
		choose(picker, "旅行");

		// 11 is the picker's result code, and the chosen notebook travels back as the notebookName
		// and notebookId extras.
		assertEquals(11, shadowOf(picker).getResultCode());
		Intent chosen = shadowOf(picker).getResultIntent();
		assertEquals("旅行", chosen.getStringExtra("notebookName"));
		assertEquals("旅行", db().getCategoryName(chosen.getLongExtra("notebookId", 0)));
	}

	@Test
	public void emptyCategoryNameIsRefused() throws Exception {
		guest();
		CreateNewCategoryActivity named = open(CreateNewCategoryActivity.class, new Intent());
		// Counted before the tap, so a refused empty name must leave the count unchanged.
		int before = db().getCategories(0).size();
		named.findViewById(R.id.create_category_achieve).performClick();
		assertFalse(named.isFinishing());
		assertEquals(before, db().getCategories(0).size());
	}

	@Test
	public void sharedImageBecomesANoteAfterTheStartScreenInstallsTheDatabase() throws Exception {
		// No guest() call here, so the database is not installed when the share arrives.
		File picture = galleryPicture();
		Intent share = new Intent().setClassName("com.tallenex.android", ReceiveShareNoteAct.class.getName())
				.putExtra("a_path", picture.getPath());
		ReceiveShareNoteAct first = open(ReceiveShareNoteAct.class, share);
		// The first share screen finishes at once and starts telriRioInitiate, which installs the
		// database and starts the share screen again with the same a_path.
		assertTrue(first.isFinishing());
		Intent start = waitForStart();
		assertEquals(telriRioInitiate.class.getName(), start.getComponent().getClassName());
		open(telriRioInitiate.class, start);
		Intent back = waitForStart();
		assertEquals(picture.getPath(), back.getStringExtra("a_path"));
		ReceiveShareNoteAct receive = open(ReceiveShareNoteAct.class, back);
		type(receive, R.id.CRE_mainedit, "白板上的会议记录");
		receive.findViewById(R.id.create_header_storage).performClick();
		// Saving shows a completion dialog, and its button finishes the screen.
		Dialog done = ShadowDialog.getLatestDialog();
		done.findViewById(R.id.share_complate_btn).performClick();
		assertTrue(receive.isFinishing());

		Note note = db().searchNotes("会议", 0, 10, 0).get(0);
		assertEquals("手迹笔记", note.title);
		Attachment a = db().getAttachments(String.valueOf(note.note_id)).get(0);
		File kept = new File(Setting.ATTACHMENT_DIR_PATH + note.note_id, a.name);
		assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(kept.toPath()));
	}

	@Test
	public void sharedFilesAreAttachedAndAnEarlierCameraOpenIsNotRepeated() throws Exception {
		guest();
		Phone.mediaStore();
		open(CreateNoteActivity.class, CreateNoteActivity.createIntent(2));
		// createIntent(2) opens the camera as soon as the screen starts. nextStarted() consumes
		// that start so the next assertion sees only what the share screen starts.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, SignedIn.nextStarted().getAction());
		File voice = voiceMemo();
		ArrayList<Uri> streams = new ArrayList<>();
		streams.add(Uri.fromFile(galleryPicture()));
		streams.add(Uri.fromFile(voice));
		Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams);
		CreateNoteActivity create = open(CreateNoteActivity.class, share);
		// A screen opened by a share must not start the camera again.
		assertNull(SignedIn.nextStarted());
		waitFor(() -> rows(create).getChildCount() == 2);
		create.findViewById(R.id.create_header_storage).performClick();
		waitFor(create::isFinishing);

		Note note = db().getNotes(0, 10, 0, 0).get(0);
		for (Attachment a : db().getAttachments(String.valueOf(note.note_id))) {
			if (a.name.endsWith(".amr")) {
				File kept = new File(Setting.ATTACHMENT_DIR_PATH + note.note_id, a.name);
				assertArrayEquals(Files.readAllBytes(voice.toPath()), Files.readAllBytes(kept.toPath()));
				// The first .amr attachment found is enough; reaching the end without one fails
				// the test.
				return;
			}
		}
		throw new AssertionError("the shared voice is not attached");
	}

	/** Another app's files: each answers with its name alone, no path on the phone. */
	public static class FilesApp extends MediaStoreHost {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { OpenableColumns.DISPLAY_NAME });
			c.addRow(new Object[] { uri.getLastPathSegment() + ".txt" });
			return c;
		}
	}

	@Test
	public void sharedItemsWithoutAMediaRowAttachNothing() throws Exception {
		guest();
		fileAt(Setting.HANDWRITE_IMG_PATH);
		// A single ACTION_SEND stream whose authority has no provider yet, so no attachment row
		// can be built from it.
		Intent share = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.example.files/7"));
		CreateNoteActivity create = open(CreateNoteActivity.class, share);
		assertEquals(0, rows(create).getChildCount());

		// The provider is registered now. Of the three streams, only the media-store picture has a
		// media row, so exactly one attachment row is expected.
		Robolectric.setupContentProvider(FilesApp.class, "com.example.files");
		ArrayList<Uri> streams = new ArrayList<>();
		streams.add(Uri.parse("content://com.example.files/7"));
		streams.add(Uri.parse("content://media/external/file/9"));
		streams.add(Phone.mediaStore().add(galleryPicture()));
		CreateNoteActivity several = open(CreateNoteActivity.class,
				new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams));
		waitFor(() -> rows(several).getChildCount() == 1);
	}

	@Test
	public void newNoteRowsRebuiltAfterTheViewerArePlayedAndDeletedByTheirOwnEntries() throws Exception {
		guest();
		List<MediaPlayer> players = speaker();
		File voice = voiceMemo();
		ArrayList<Uri> streams = new ArrayList<>();
		streams.add(Uri.fromFile(galleryPicture()));
		streams.add(Uri.fromFile(fileAt(Phone.STORAGE + "/DCIM/lake.jpg")));
		streams.add(Uri.fromFile(voice));
		ActivityController<CreateNoteActivity> screen = shown(CreateNoteActivity.class,
				new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams));
		CreateNoteActivity create = screen.get();
		// The three shared files each become one row: two pictures and the voice memo last.
		waitFor(() -> rows(create).getChildCount() == 3);
		viewerReturns(create);

		// Row 2 is the voice memo, and its seek bar must span the 5000 ms duration.
		assertEquals(5000, playedAndStopped(create, 2, create.handler));
		// Deleting row 0 and confirming leaves the other two attachments to be saved.
		tap(create, 0, R.id.attach_photo_del_img);
		confirm();
		create.findViewById(R.id.create_header_storage).performClick();
		waitFor(create::isFinishing);
		assertEquals(2, savedAttachments(db().getNotes(0, 10, 0, 0).get(0).note_id));
		gone(screen, players);
	}

	@Test
	public void editScreenShowsEachAttachmentOnceAndKeepsANewPhotoAndRecordingThroughAudioRebuilds() throws Exception {
		guest();
		List<MediaPlayer> players = speaker();
		// Three attachments, with c.jpg having no file on the phone.
		Note note = noteWith(1, Setting.DEFAULT_CATEGORY_ID, new String[] { "a.amr", "b.amr", "c.jpg" }, "c.jpg");
		ActivityController<LookAndEditNoteActivity> screen = shown(LookAndEditNoteActivity.class, LookAndEditNoteActivity.createIntent(note));
		LookAndEditNoteActivity edit = screen.get();
		addGalleryPhoto(edit, R.id.cre_note_photo_selection);
		recordVoice(edit, R.id.cre_note_voice_selection);
		// The four rows are a.amr, b.amr, the gallery photo and the recording; c.jpg appears only
		// after its download.
		assertEquals(4, rows(edit).getChildCount());
		// The downloaded c.jpg adds exactly one row and duplicates none.
		assertEquals(5, downloaded(edit, note, edit.handler));
		viewerReturns(edit);
		assertEquals(5000, playedAndStopped(edit, 1, edit.handler));
		rebuiltTwiceAndSaved(edit, edit.handler2);
		// The three original attachments plus the new photo and recording.
		assertEquals(5, savedAttachments(note.note_id));
		gone(screen, players);
	}

	@Test
	public void noteScreenShowsEachAttachmentOnceTakesACategoryAndKeepsANewPhotoAndRecording() throws Exception {
		signIn();
		List<MediaPlayer> players = speaker();
		addCategory("工作");
		// Category 99999 has no row. Picking the added category must change the note to 777.
		Note note = noteWith(2, 99999, new String[] { "a.amr", "b.amr", "c.jpg" }, "c.jpg");
		ActivityController<MyNoteActivity> screen = shown(MyNoteActivity.class,
				MyNoteActivity.createIntent(note).putExtra(Setting.EXTRA_SOURCE, Setting.FROM_DB));
		MyNoteActivity mine = screen.get();
		addGalleryPhoto(mine, R.id.cre_attach_photo_selection);
		recordVoice(mine, R.id.cre_attach_voice_selection);
		assertEquals(4, rows(mine).getChildCount());
		assertEquals(5, downloaded(mine, note, mine.handler));
		playedAndStopped(mine, 1, mine.handler);
		mine.findViewById(R.id.cre_note_category_selection).performClick();
		pick(mine, waitForStart(), "工作");
		rebuiltTwiceAndSaved(mine, mine.handler2);
		assertEquals(5, savedAttachments(note.note_id));
		assertEquals(777, db().getDB().queryNote(String.valueOf(note.note_id)).category_id);
		gone(screen, players);
	}

	@Test
	public void attachmentListShowsEachOnceKeepsImagesThroughAudioRebuildsAndReleasesPlayers() throws Exception {
		signIn();
		List<MediaPlayer> players = speaker();
		Note note = noteWith(1, Setting.DEFAULT_CATEGORY_ID, new String[] { "a.jpg", "b.amr", "c.jpg" });
		// Syncs the note, then deletes two of its files, so the list shows those two as needing a
		// download.
		SyncPhone.sync(null);
		String dir = Setting.ATTACHMENT_DIR_PATH + note.note_id + "/";
		new File(dir + "b.amr").delete();
		new File(dir + "c.jpg").delete();
		SyncPhone.wifi();
		ActivityController<AttachmentListAct> screen = shown(AttachmentListAct.class,
				new Intent().putExtra("noteid", String.valueOf(note.note_id)));
		AttachmentListAct list = screen.get();
		// Waits for at least three rows and then requires exactly three, so a duplicated row would
		// fail the test.
		waitFor(() -> rows(list).getChildCount() >= 3);
		assertEquals(3, rows(list).getChildCount());

		tap(list, 1, R.id.download_img);
		// A visible player on row 2 shows that the audio download has finished and the rows have
		// been rebuilt.
		waitFor(() -> {
			View player = rows(list).getChildAt(2).findViewById(R.id.play_video_ll);
			return player != null && player.getVisibility() == View.VISIBLE;
		});
		// Tapping the image on row 0 must open the viewer on that file, with the file listed in
		// the "pathes" extra.
		tap(list, 0, R.id.attach_photo_img);
		Intent viewed = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_VIEW, viewed.getAction());
		assertEquals(Uri.fromFile(new File(dir + "a.jpg")), viewed.getData());
		assertTrue(viewed.getStringArrayListExtra("pathes").contains(dir + "a.jpg"));
		playedAndStopped(list, 2, list.handler);
		gone(screen, players);
	}
}
