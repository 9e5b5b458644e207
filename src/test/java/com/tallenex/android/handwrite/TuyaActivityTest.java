/*
 * Drives the handwriting pad under Robolectric. Each test resets process-wide static state as a
 * guest and opens the pad. It then draws by dispatching touch events to the pad view and checks
 * the character grid, which is kept in imagesPath, and the images written to the Setting paths.
 * Robolectric draws no frames, so open renders the decor view once; that lets the pad size its
 * paper and load its brush before the first stroke. Strokes are measured from the shadow
 * description of PaperView's shared paper bitmap. The saving tests start the pad with the caller's
 * real request intent and pass the result back through answer, so the caller's own result handling
 * builds the note.
 */
package com.tallenex.android.handwrite;

import static com.tallenex.android.SignedIn.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tallenex.android.CreateNoteActivity;
import com.tallenex.android.R;
import com.tallenex.android.SignedIn;
import com.tallenex.android.main.MainActivity;
import com.tallenex.data.Attachment;
import com.tallenex.data.Note;
import com.tallenex.database.DatabaseRobot;
import com.tallenex.host.Phone;
import com.tallenex.utils.InfoConstants;
import com.tallenex.utils.MyUtils;
import com.tallenex.utils.Setting;
import com.telririo.database.telriRioDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class TuyaActivityTest {

	/** Opens the pad with the intent MainActivity's popup sends. */
	private static TuyaActivity open() throws Exception {
		// Reset first, so the activity is created against a freshly installed database and guest
		// statics rather than whatever a previous test in the same JVM left behind.
		guest();
		return open(new Intent(RuntimeEnvironment.getApplication(), TuyaActivity.class));
	}

	/**
	 * The statics reset here are shared by every test in the process, so without this one test's
	 * cursor position, save flag or brush type would carry into the next.
	 */
	private static void guest() throws Exception {
		Phone.reset();
		Phone.installDatabase(RuntimeEnvironment.getApplication());
		InfoConstants.LoginState = false;
		Setting.USER_ID = 0;
		// process-wide state, as in a fresh process
		TuyaActivity.curPosition = 0;
		TuyaActivity.saveFlag = false;
		// paintType 1 is the brush the pad starts with; the menu test changes it to 2 by choosing
		// the pen.
		InfoConstants.paintType = 1;
		InfoConstants.notetohandwrite = false;
	}

	/**
	 * Builds the activity through create, start, resume and visible, drains the main looper, then
	 * draws one frame; strokes sent before that frame would meet paper that is not yet sized.
	 */
	private static TuyaActivity open(Intent request) {
		TuyaActivity a = Robolectric.buildActivity(TuyaActivity.class, request).setup().visible().get();
		idle();
		frame(a);
		return a;
	}

	/** The screen draws a frame (Robolectric does not): the pad sizes its paper and loads its brush. */
	private static void frame(Activity a) {
		View decor = a.getWindow().getDecorView();
		// createBitmap rejects a zero width or height, so this needs the window laid out first,
		// which is why open calls it only after visible().
		decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	/** Hands the callee's result to the caller, as the system does when the callee finishes. */
	private static void answer(Activity caller, Intent request, Activity callee) {
		// The callee must already be finishing, otherwise its result code and intent may still
		// change.
		assertTrue(callee.isFinishing());
		// receiveResult looks up the request code from the intent the caller started with, so the
		// caller's onActivityResult sees the same code it asked with.
		shadowOf(caller).receiveResult(request, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
		idle();
	}

	/** One stroke on the pad, then the pause that turns it into a character. */
	private static void write(TuyaActivity a) throws Exception {
		// Counts the characters first, so the wait below notices a new one however many already
		// exist.
		int before = a.imagesPath.size();
		// Eight points running down and to the right: one DOWN, six MOVEs and one UP.
		stroke(a, 40, 40, 60, 55, 80, 70, 100, 85, 120, 100, 140, 115, 160, 130, 170, 140);
		// Real time passes here because the pad turns a stroke into a character only after a
		// pause.
		Thread.sleep(700);
		// The dialog branch covers the full page, where no character is added and the size would
		// never grow.
		SignedIn.waitFor(() -> a.imagesPath.size() > before || ShadowAlertDialog.getLatestAlertDialog() != null);
	}

	/**
	 * A finger down at the first x, y, moving through the next ones 20 ms apart and up at the last
	 * (a tap if only two). Returns the brush stamps it drew on the paper: {centre x, centre y, width}.
	 */
	private static List<int[]> stroke(TuyaActivity a, float... xy) throws Exception {
		View pad = a.findViewById(R.id.tuya);
		// Remembers how long the paper's drawing log already is, so that only the stamps this
		// stroke adds are parsed below.
		int drawn = shadowOf(PaperView.mPaperBitmap).getDescription().length();
		// All events share one down time and one event time, t; only the real sleeps separate
		// them.
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < xy.length; i += 2) {
			// The first pair is DOWN, the last is UP and every pair between is a MOVE. Exactly two
			// pairs give DOWN then UP, which is a tap; a single pair would send only DOWN.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			Thread.sleep(i == 0 ? 0 : 20);
			// Sent to the pad view itself, so the coordinates are in the pad's own space.
			pad.dispatchTouchEvent(MotionEvent.obtain(t, t, action, xy[i], xy[i + 1], 0));
		}
		List<int[]> stamps = new ArrayList<>();
		// The shadow logs each bitmap drawn onto the paper with its left, top, height and width,
		// and this pattern captures those four numbers.
		Matcher m = Pattern.compile("at \\((-?\\d+),(-?\\d+)\\) with height=(\\d+) and width=(\\d+)")
				.matcher(shadowOf(PaperView.mPaperBitmap).getDescription().substring(drawn));
		while (m.find()) {
			int w = Integer.parseInt(m.group(4));
			// Turns a top-left corner into the stamp centre using integer division: a stamp logged
			// at (30,35) with height=10 and width=12 becomes {36, 40, 12}.
			stamps.add(new int[] {Integer.parseInt(m.group(1)) + w / 2, Integer.parseInt(m.group(2)) + Integer.parseInt(m.group(3)) / 2, w});
		}
		return stamps;
	}

	private static void click(TuyaActivity a, int id) {
		// Idles after the click, so any work the click posts to the main looper has run before the
		// caller asserts.
		a.findViewById(id).performClick();
		idle();
	}

	/** Each cell of the grid: "A" a character image, "_" blank; "|" where the cursor shows. */
	private static String grid(TuyaActivity a) {
		GridView g = (GridView) a.findViewById(R.id.gridview);
		StringBuilder b = new StringBuilder();
		// Asks the adapter for a new view for every cell (no convertView), so no state from a
		// recycled view is carried over.
		for (int i = 0; i < g.getAdapter().getCount(); i++) {
			View cell = g.getAdapter().getView(i, null, g);
			// The marker goes before the cell it shows on: "AA|_" means the cursor sits on the
			// third cell, which is blank.
			if (cell.findViewById(R.id.cur_img).getVisibility() == View.VISIBLE) {
				b.append('|');
			}
			// The content is read from imagesPath, indexed by adapter position, so the two must be
			// the same length; a null path is a blank cell.
			b.append(a.imagesPath.get(i) != null ? 'A' : '_');
		}
		return b.toString();
	}

	@Test
	public void strokesDrawnOnThePadBecomeCharactersInTheGrid() throws Exception {
		TuyaActivity a = open();
		write(a);
		write(a);

		// Two written cells, then the cursor on a trailing blank cell.
		assertEquals("AA|_", grid(a));
		String first = a.imagesPath.get(0);
		// Each character is saved as its own file under the brush temp image path.
		assertTrue(first.startsWith(Setting.BRUSHTEMP_IMG_PATH));
		View pad = a.findViewById(R.id.tuya);
		Bitmap image = BitmapFactory.decodeFile(first);
		// A character image is a quarter of the pad's width; a 480-pixel-wide pad, for example,
		// gives images 120 pixels wide.
		assertEquals(pad.getWidth() / 4, image.getWidth());
		GridView g = (GridView) a.findViewById(R.id.gridview);
		ImageView cell = (ImageView) g.getAdapter().getView(0, null, g).findViewById(R.id.wn_img);
		assertEquals(image.getHeight(), cell.getDrawable().getIntrinsicHeight());
		// Eight columns, the row length that a new line fills up to.
		assertEquals(8, g.getNumColumns());
	}

	@Test
	public void aStrokeIsShapedByItsDirectionTaperedAndSmoothedAndATapStaysApart() throws Exception {
		TuyaActivity a = open();
		stroke(a, 40, 300, 40, 300); // a tap, then a line to the right
		// A horizontal line at y=40. If it were joined to the tap at (40,300), some stamps would
		// fall between those heights and fail the first assertion.
		List<int[]> line = stroke(a, 40, 40, 60, 40, 80, 40, 100, 40, 120, 40);
		List<int[]> hook = stroke(a, 260, 260, 240, 240, 220, 220, 200, 200, 180, 180); // up to the left
		// An L shape: right by 100, then down by 100, with its corner at (140,100).
		List<int[]> corner = stroke(a, 40, 100, 140, 100, 140, 200);
		SignedIn.waitFor(() -> a.imagesPath.size() > 1); // the pause makes its character in this test, not the next

		assertTrue("the tap is not joined to the line", line.stream().allMatch(s -> Math.abs(s[1] - 40) <= 2));
		// Widths are the third field of each stamp; the hook's widest stamp is compared with the
		// line's widest and with the hook's own narrowest.
		int widest = hook.stream().mapToInt(s -> s[2]).max().getAsInt();
		assertTrue("a hook starts wider than a line", widest > 2 * line.stream().mapToInt(s -> s[2]).max().getAsInt());
		assertTrue("and narrows along it", hook.stream().mapToInt(s -> s[2]).min().getAsInt() < widest / 2);
		// (117, 123): 5/16 of the corner and 11/16 of the mean of the three points
		assertTrue("the corner is drawn smoothed", corner.stream().anyMatch(s -> Math.abs(s[0] - 117) <= 2 && Math.abs(s[1] - 123) <= 2));
	}

	@Test
	public void cursorDeleteAndNewLineEditTheGrid() throws Exception {
		TuyaActivity a = open();
		write(a);
		write(a);
		// Keeps the second character's path so the test can check that delete shifts it into the
		// first cell.
		String b = a.imagesPath.get(1);

		click(a, R.id.wn_btn2); // left: onto the second character
		assertEquals("A|A_", grid(a));
		click(a, R.id.wn_btn5); // delete takes the character before the cursor
		assertEquals("|A_", grid(a));
		assertEquals(b, a.imagesPath.get(0));
		click(a, R.id.wn_btn4); // new line: blanks up to the next row of 8
		// The cursor was on cell 0, in front of A, so eight blanks go in before it. This pushes A
		// to index 8, the start of the second row, and the cursor stays on A.
		assertEquals("________|A_", grid(a));
		// The first right moves the cursor from A onto the trailing blank.
		click(a, R.id.wn_btn3);
		click(a, R.id.wn_btn3); // right at the end adds a blank
		assertEquals("________A_|_", grid(a));

		ImageView mi = (ImageView) a.findViewById(R.id.bg_tv);
		assertEquals(View.INVISIBLE, mi.getVisibility());
		// Each press of mi_btn flips bg_tv's visibility, starting from INVISIBLE.
		click(a, R.id.mi_btn);
		assertEquals(View.VISIBLE, mi.getVisibility());
		click(a, R.id.mi_btn);
		assertEquals(View.INVISIBLE, mi.getVisibility());
	}

	@Test
	public void newLinesFillThePageTo65AndThenItIsFull() throws Exception {
		TuyaActivity a = open();
		// The page opens with one blank cell and each new line adds eight, so eight presses give 1
		// + 8 × 8 = 65, the page's limit.
		for (int i = 0; i < 8; i++) {
			click(a, R.id.wn_btn4);
		}
		assertEquals(65, a.imagesPath.size());
		// A ninth new line is refused with a toast, and the grid stays at 65.
		click(a, R.id.wn_btn4);
		assertEquals("超出最大输入！不允许使用回车", ShadowToast.getTextOfLatestToast());
		assertEquals(65, a.imagesPath.size());
		// Right at the end, which otherwise adds a blank, is refused on a full page too.
		click(a, R.id.wn_btn3);
		assertEquals("超出最大输入！", ShadowToast.getTextOfLatestToast());
		assertEquals(65, a.imagesPath.size());

		// On a full page the stroke adds no character; write returns because the dialog appears
		// instead.
		write(a);
		AlertDialog full = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("已写满", shadowOf(full).getTitle());
		assertEquals(65, a.imagesPath.size());
		shadowOf(full).clickOnItem(1); // 清空手写板
		// The page is back to the single blank cell the pad opens with.
		assertEquals("|_", grid(a));
	}

	@Test
	public void penAndStrokeSizeAreChosenInTheMenu() throws Exception {
		TuyaActivity a = open();
		click(a, R.id.toleft); // to the menu
		click(a, R.id.brush_img);
		assertEquals("已选择为钢笔", ShadowToast.getTextOfLatestToast());
		assertEquals(2, InfoConstants.paintType);

		View seek = a.findViewById(R.id.seek);
		long t = SystemClock.uptimeMillis();
		// Touches at 90% of the bar's width, at mid-height; a DOWN and an UP at the same point set
		// the progress there.
		float x = seek.getWidth() * 0.9f, y = seek.getHeight() / 2f;
		seek.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		seek.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		int size = ((SeekBar) seek).getProgress();
		assertTrue(size > 100);
		// The chosen size is stored as text with a pt suffix: progress 135, for example, becomes
		// "135pt".
		assertEquals(size + "pt", InfoConstants.brushSize);

		click(a, R.id.go_on_btn); // back to writing, with the pen's brush
		// Another frame, so the pad loads the pen's brush the same way it loaded the first one in
		// open.
		frame(a);
		write(a);
		assertEquals("A|_", grid(a));
	}

	@Test
	public void savingFromTheMainScreensPopupMakesAHandwrittenNoteWithThePage() throws Exception {
		// The guest reset has to come before the main screen is built, because it reinstalls the
		// database that screen reads.
		guest();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		// The add button opens a popup, and the popup's handwritten-note entry starts the pad for
		// a result.
		main.findViewById(R.id.add_note_btn).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.create_hand_note).performClick();
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		// The pad later answers with this same number as its result code, as asserted after
		// saving.
		assertEquals(1119, request.requestCode);
		TuyaActivity a = open(request.intent);
		write(a);
		click(a, R.id.toleft); // the page is captured and the menu shows
		// The page image is already written when the menu opens, before save is pressed.
		assertTrue(new File(Setting.HANDWRITE_IMG_PATH).length() > 0);
		click(a, R.id.save_btn);
		assertEquals(1119, shadowOf(a).getResultCode());
		// Delivering the result is what makes the main screen create the note.
		answer(main, request.intent, a);

		// Positions count the list's header rows; the new note is expected at position 2.
		Note listed = (Note) main.noteView.getItemAtPosition(2);
		assertEquals("手写笔记", listed.title);
		// Reads back through the database that exactly one attachment was stored for the new note.
		ArrayList<Attachment> atts = new DatabaseRobot(telriRioDatabase.getInstance())
				.getAttachments(String.valueOf(listed.note_id));
		assertEquals(1, atts.size());
		Bitmap page = BitmapFactory.decodeFile(Setting.HANDWRITE_IMG_PATH);
		Bitmap att = BitmapFactory.decodeFile(atts.get(0).client_path);
		// The attachment has the page's dimensions, so the whole page was attached.
		assertEquals(page.getWidth(), att.getWidth());
		assertEquals(page.getHeight(), att.getHeight());
		// Saving leaves no temporary brush image behind.
		assertFalse(new File(Setting.BRUSHTEMP_IMG_TEMP_PATH).exists());
	}

	@Test
	public void openedFromANoteItReturnsThePageToIt() throws Exception {
		guest();
		// Opens the note editor in its create-new-note mode.
		CreateNoteActivity create = Robolectric.buildActivity(CreateNoteActivity.class,
				CreateNoteActivity.createIntent(MainActivity.CREATE_NEW_NOTE)).setup().get();
		idle();
		// The handwriting choice starts the pad with request code 10.
		create.findViewById(R.id.cre_note_handwrite_selection).performClick();
		ShadowActivity.IntentForResult request = shadowOf(create).getNextStartedActivityForResult();
		assertEquals(10, request.requestCode);
		TuyaActivity a = open(request.intent);
		// Started from the editor, the pad labels its back button for returning to editing.
		assertEquals("返回编辑界面", ((TextView) a.findViewById(R.id.go_back_btn)).getText().toString());
		write(a);
		click(a, R.id.go_back_btn);
		// Going back asks first; the negative button keeps the pad open, so the page can still be
		// saved from the menu.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		click(a, R.id.toleft);
		click(a, R.id.save_btn);
		// The pad answers with its request code as the result code and clears the notetohandwrite
		// flag.
		assertEquals(10, shadowOf(a).getResultCode());
		assertFalse(InfoConstants.notetohandwrite);
		answer(create, request.intent, a);

		create.findViewById(R.id.create_header_storage).performClick();
		// The store button finishes the editor, possibly after background work, so the test polls
		// until it does.
		SignedIn.waitFor(create::isFinishing);
		DatabaseRobot db = new DatabaseRobot(telriRioDatabase.getInstance());
		ArrayList<Note> notes = db.getNotes(0, 10, Setting.USER_ID, 0);
		Note note = notes.get(0);
		ArrayList<Attachment> atts = db.getAttachments(String.valueOf(note.note_id));
		assertEquals(1, atts.size());
		// The attached image has the same height as the page file.
		assertEquals(BitmapFactory.decodeFile(Setting.HANDWRITE_IMG_PATH).getHeight(),
				BitmapFactory.decodeFile(atts.get(0).client_path).getHeight());
	}

	@Test
	public void thePageGoesToTheGalleryAndByMailThroughAnyMailApp() throws Exception {
		TuyaActivity a = open();
		Setting.USER_NICKNAME = "体验用户"; // as the main screen sets it for a guest
		write(a);
		click(a, R.id.toleft);
		// image_btn saves a copy of the page into the gallery.
		click(a, R.id.image_btn);
		assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast());
		List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent scan = broadcasts.get(broadcasts.size() - 1); // the gallery is asked to take in the saved copy
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		File copy = new File(scan.getData().getPath());
		assertTrue(copy.getParent().endsWith("DCIM") && copy.length() > 0);

		// no stock or HTC mail app here, only some app that sends
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		ComponentName mail = new ComponentName("some.mail", "some.mail.Send");
		shadowOf(a.getPackageManager()).addActivityIfNotPresent(mail);
		IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
		send.addCategory(Intent.CATEGORY_DEFAULT);
		send.addDataType("*/*");
		shadowOf(a.getPackageManager()).addIntentFilterForActivity(mail, send);
		click(a, R.id.share_mail_btn);

		Intent sent = SignedIn.nextStarted();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		// No explicit component: the send goes to whichever app handles ACTION_SEND, here the one
		// registered above.
		assertNull(sent.getComponent());
		// The stream is the page file itself, not the gallery copy.
		assertEquals(Uri.fromFile(new File(Setting.HANDWRITE_IMG_PATH)), sent.getParcelableExtra(Intent.EXTRA_STREAM));
		// The subject begins with the nickname set above.
		assertEquals("体验用户给您发来的亲笔信", sent.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void aCharacterThatCannotBeSavedLeavesThePadOpen() throws Exception {
		TuyaActivity a = open();
		MyUtils.deleteFile(new File(Setting.BRUSHTEMP_IMG_TEMP_PATH)); // as a save that failed leaves it
		write(a);
		assertFalse(a.isFinishing());
	}

	@Test
	public void backQuitsOnlyAfterConfirmation() throws Exception {
		TuyaActivity a = open();
		write(a);
		// Only a key-down is sent; the pad answers it with a confirmation dialog.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否退出手写界面？", shadowOf(quit).getTitle());
		// The negative button keeps the pad and its grid: one character plus the trailing blank
		// makes two entries.
		quit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(a.isFinishing());
		assertEquals(2, a.imagesPath.size());

		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The positive button leaves, and the temporary brush image is removed on the way out.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(a.isFinishing());
		assertFalse(new File(Setting.BRUSHTEMP_IMG_TEMP_PATH).exists());
	}
}
