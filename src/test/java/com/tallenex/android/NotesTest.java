package com.tallenex.android;

import static com.tallenex.android.SignedIn.type;
import static com.tallenex.android.SignedIn.waitFor;
import static com.tallenex.android.SignedIn.waitForStart;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import com.tallenex.android.main.MainActivity;
import com.tallenex.data.Attachment;
import com.tallenex.data.Category;
import com.tallenex.data.Note;
import com.tallenex.database.DatabaseRobot;
import com.tallenex.host.Phone;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class NotesTest {
	@ClassRule
	public static final SignedIn.Server server = new SignedIn.Server();
	private static int users;

	@Before
	public void setUp() {
		Phone.reset();
		InfoConstants.LoginState = false;
		Setting.USER_ID = 0;
	}

	private static DatabaseRobot db() {
		return new DatabaseRobot(telriRioDatabase.getInstance());
	}

	private static void guest() throws Exception {
		Phone.installDatabase(RuntimeEnvironment.getApplication());
	}

	private static void signIn() throws Exception {
		SignedIn.as("writer" + (++users) + "@example.com", "secret1");
	}

	private static <T extends Activity> T open(Class<T> cls, Intent intent) {
		T a = Robolectric.buildActivity(cls, intent).setup().get();
		SignedIn.idle();
		return a;
	}

	/** Hands the callee's result to the caller, as the system does when the callee finishes. */
	private static void answer(Activity caller, Activity callee) {
		assertTrue(callee.isFinishing());
		int request = shadowOf(caller).getNextStartedActivityForResult().requestCode;
		shadowOf(caller).callOnActivityResult(request, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
		SignedIn.idle();
	}

	private static Category addCategory(String name) {
		Category c = new Category();
		c.cat_id = 777;
		c.name = name;
		c.user_id = Setting.USER_ID;
		c.create_time = c.update_time = new Date();
		db().getDB().replace(c);
		return c;
	}

	/** In the category picker: taps the named notebook and leaves with it. */
	private static void choose(CreateNoteCategoryActivity picker, String name) {
		ListView list = picker.findViewById(R.id.create_category_list);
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
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", f);
		return f;
	}

	@Test
	public void noteWrittenFromTheMainScreenIsListedInItsCategoryAndSearchable() throws Exception {
		signIn();
		Category work = addCategory("工作");
		MainActivity main = open(MainActivity.class, new Intent());
		main.findViewById(R.id.add_note_btn).performClick();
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
		assertEquals(1119, shadowOf(create).getResultCode());

		answer(main, create);
		Note listed = (Note) main.noteView.getItemAtPosition(2);
		assertEquals(body.substring(0, 20), listed.title);
		assertEquals(body, db().getDB().queryNote(String.valueOf(listed.note_id)).content);
		assertEquals(work.cat_id, listed.category_id);
		type(main, R.id.home_searchbar, "风筝");
		assertEquals(listed.note_id, ((Note) main.noteView.getAdapter().getItem(2)).note_id);
		type(main, R.id.home_searchbar, "火车");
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

		Note note = db().getNotes(0, 10, 0, 0).get(0);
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
		assertEquals(777, saved.category_id);
		assertEquals(1, db().searchNotes("牛奶", 0, 10, Setting.USER_ID).size());
	}

	@Test
	public void newCategoryIsListedAndPicked() throws Exception {
		signIn();
		Intent request = new Intent().putExtra("categoryId", Setting.DEFAULT_CATEGORY_ID).putExtra("categoryName", "默认分类");
		CreateNoteCategoryActivity picker = open(CreateNoteCategoryActivity.class, request);
		picker.findViewById(R.id.create_new_category).performClick();
		Intent create = waitForStart();
		CreateNewCategoryActivity named = open(CreateNewCategoryActivity.class, create);
		type(named, R.id.create_category_edit_et, "旅行");
		named.findViewById(R.id.create_category_achieve).performClick();
		answer(picker, named);
		choose(picker, "旅行");

		assertEquals(11, shadowOf(picker).getResultCode());
		Intent chosen = shadowOf(picker).getResultIntent();
		assertEquals("旅行", chosen.getStringExtra("notebookName"));
		assertEquals("旅行", db().getCategoryName(chosen.getLongExtra("notebookId", 0)));
	}

	@Test
	public void emptyCategoryNameIsRefused() throws Exception {
		guest();
		CreateNewCategoryActivity named = open(CreateNewCategoryActivity.class, new Intent());
		int before = db().getCategories(0).size();
		named.findViewById(R.id.create_category_achieve).performClick();
		assertFalse(named.isFinishing());
		assertEquals(before, db().getCategories(0).size());
	}

	@Test
	public void sharedImageBecomesANoteAfterTheStartScreenInstallsTheDatabase() throws Exception {
		File picture = galleryPicture();
		Intent share = new Intent().setClassName("com.tallenex.android", ReceiveShareNoteAct.class.getName())
				.putExtra("a_path", picture.getPath());
		ReceiveShareNoteAct first = open(ReceiveShareNoteAct.class, share);
		assertTrue(first.isFinishing());
		Intent start = waitForStart();
		assertEquals(telriRioInitiate.class.getName(), start.getComponent().getClassName());
		open(telriRioInitiate.class, start);
		Intent back = waitForStart();
		assertEquals(picture.getPath(), back.getStringExtra("a_path"));
		ReceiveShareNoteAct receive = open(ReceiveShareNoteAct.class, back);
		type(receive, R.id.CRE_mainedit, "白板上的会议记录");
		receive.findViewById(R.id.create_header_storage).performClick();
		Dialog done = ShadowDialog.getLatestDialog();
		done.findViewById(R.id.share_complate_btn).performClick();
		assertTrue(receive.isFinishing());

		Note note = db().searchNotes("会议", 0, 10, 0).get(0);
		assertEquals("手迹笔记", note.title);
		Attachment a = db().getAttachments(String.valueOf(note.note_id)).get(0);
		File kept = new File(Setting.ATTACHMENT_DIR_PATH + note.note_id, a.name);
		assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(kept.toPath()));
	}
}
