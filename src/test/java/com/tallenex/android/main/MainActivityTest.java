/*
 * Exercises the main note list under Robolectric. Each test seeds a fresh database through
 * DatabaseRobot, then launches the way a later guest start does: through telriRioInitiate, whose
 * started intent is used to build MainActivity. The list, search bar, side menu, sort screen and
 * long-press dialogs are driven directly and checked through the titles shown, which begin with a
 * welcome note the list adds itself. settle advances the main looper by 100 ms, so posted
 * refreshes and menu movements finish before the asserts.
 */
package com.tallenex.android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tallenex.android.LookAndEditNoteActivity;
import com.tallenex.android.MyNoteActivity;
import com.tallenex.android.MyNoteSortActivity;
import com.tallenex.android.R;
import com.tallenex.android.SignedIn;
import com.tallenex.android.telriRioApplication;
import com.tallenex.android.telriRioInitiate;
import com.tallenex.data.Category;
import com.tallenex.data.Note;
import com.tallenex.data.RichNote;
import com.tallenex.database.DatabaseRobot;
import com.tallenex.host.Phone;
import com.tallenex.ui.adapter.ShareAndOpenNoteAdapter;
import com.tallenex.ui.main.ui.MenuHorizontalScrollView;
import com.tallenex.utils.InfoConstants;
import com.tallenex.utils.SharedPreUtils;
import com.telririo.database.telriRioDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private DatabaseRobot robot;

	@Before
	public void setUp() throws Exception {
		Phone.reset();
		InfoConstants.whichOrder = 2; // as in a fresh process
		Phone.installDatabase(RuntimeEnvironment.getApplication());
		// Built after installDatabase, so it writes to the same database the app reads.
		robot = new DatabaseRobot(telriRioDatabase.getInstance());
	}

	private static void settle() {
		// Runs the main-looper tasks due within the next 100 ms of fake time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** A later start with nobody logged in: the launcher opens the main screen as the guest. */
	private static MainActivity home() throws Exception {
		// Sets the kuaijie flag and isFirstLogin to false, as a later start would find them,
		// before the launcher runs.
		telriRioApplication.iPref.edit().putBoolean("kuaijie", true).commit();
		SharedPreUtils.setSharePre(RuntimeEnvironment.getApplication(), "com.tallenex.android_preferences",
				"isFirstLogin", "false");
		Robolectric.buildActivity(telriRioInitiate.class).setup();
		// The intent the launcher started is the one used to build the main screen, as the system
		// would.
		Intent main = SignedIn.waitForStart();
		MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().visible().get();
		settle();
		return home;
	}

	private void category(long id, String name) {
		Category cat = new Category();
		cat.cat_id = id;
		cat.name = name;
		cat.create_time = cat.update_time = new Date();
		robot.insertCategory(cat);
	}

	private Note save(long id, long category, int type, String title, String body) {
		Note note = new Note();
		note.note_id = id;
		note.category_id = category;
		note.type = type;
		note.privacy = 0;
		note.title = title;
		note.description = body;
		note.content = body;
		// Creation time rises with the id while update time falls. With these times the default
		// order lists ids 1, 2, 3 and the first sort choice lists 3, 2, 1, as the first test
		// checks.
		note.create_time = new Date(1000000000000L + id * 60000);
		note.update_time = new Date(1000000000000L - id * 60000);
		robot.save(note);
		return note;
	}

	private static String titles(ListView list) {
		StringBuilder b = new StringBuilder();
		// Starts after the header rows, so only note items are read; the welcome note is an item
		// here, not a header.
		for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
			b.append(((Note) list.getItemAtPosition(i)).title).append(' ');
		}
		return b.toString().trim();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static Intent opened(MainActivity home, ListView list, int row) {
		// Clicks with both position and id equal to row; the main screen then starts the note's
		// screen for a result.
		list.performItemClick(list.getChildAt(row), row, row);
		return shadowOf(home).getNextStartedActivityForResult().intent;
	}

	private static String resolves(Intent intent) {
		// Resolves through the package manager, so the answer is the activity the intent would
		// actually reach.
		return RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
	}

	@Test
	public void notesOfTwoCategoriesAreSortedByTheChosenOrderAndFilteredFromTheMenu() throws Exception {
		category(11, "工作");
		category(12, "生活");
		save(1, 11, 0, "周报", "本周工作");
		save(2, 11, 0, "会议", "周一开会");
		save(3, 12, 0, "买菜", "土豆");
		MainActivity home = home();
		ListView list = home.findViewById(R.id.custom_mynote_list);
		// The welcome note comes first, then the seeded notes in the starting order.
		assertEquals("欢迎使用微笔记 周报 会议 买菜", titles(list));

		// search_confirm opens the sort screen for a result.
		home.findViewById(R.id.search_confirm).performClick();
		ShadowActivity.IntentForResult sort = shadowOf(home).getNextStartedActivityForResult();
		MyNoteSortActivity sorter = Robolectric.buildActivity(MyNoteSortActivity.class, sort.intent).setup().get();
		// rl_1 picks the sort order, back returns it, and the result is delivered by hand.
		sorter.findViewById(R.id.rl_1).performClick();
		sorter.findViewById(R.id.mynote_sort_back).performClick();
		shadowOf(home).receiveResult(sort.intent, shadowOf(sorter).getResultCode(), shadowOf(sorter).getResultIntent());
		assertEquals("欢迎使用微笔记 买菜 会议 周报", titles(list));

		home.findViewById(R.id.menuBtn).performClick();
		settle();
		ListView menu = home.findViewById(R.id.menuList);
		// Three menu rows: the second shows category 11's name and count, and the third opens
		// category 12.
		assertEquals(3, menu.getChildCount());
		assertEquals("工作 2", text(menu.getChildAt(1), R.id.menuText) + " " + text(menu.getChildAt(1), R.id.menuTextCount));
		menu.getChildAt(2).performClick();
		assertEquals("买菜", titles(list));
		assertEquals("生活", text(home.mainView, R.id.topbar_title));
		// Choosing a category also closes the side menu.
		assertFalse(MenuHorizontalScrollView.menuOut);
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPage() throws Exception {
		// Twenty-four notes, more than the first page shows.
		for (int i = 1; i <= 24; i++) {
			save(i, 11, 0, "笔记" + i, "内容");
		}
		MainActivity home = home();
		ListView list = home.findViewById(R.id.custom_mynote_list);
		assertEquals(22, list.getCount());
		// Selecting the last row loaded makes the list fetch the next page: 27 rows afterwards
		// against 22 before.
		list.setSelection(21);
		settle();
		assertEquals(27, list.getCount());
	}

	@Test
	public void searchFindsANoteByABodyWordAndClearingShowsAllAgain() throws Exception {
		save(1, 11, 1, "日记", "今天天气很好，去公园");
		save(2, 11, 0, "购物", "买水果");
		MainActivity home = home();
		ListView list = home.findViewById(R.id.custom_mynote_list);
		EditText search = home.findViewById(R.id.home_searchbar);
		// Search runs as the text changes; a word from the body alone finds the note.
		search.setText("天气");
		settle();
		assertEquals("日记", titles(list));
		// The sort button is hidden while a search is active.
		assertEquals(View.GONE, home.findViewById(R.id.search_confirm).getVisibility());
		// Row 2 is the first result, and an ordinary note opens in LookAndEditNoteActivity.
		assertEquals(LookAndEditNoteActivity.class.getName(), resolves(opened(home, list, 2)));
		search.setText("水母");
		settle();
		// When nothing matches, only the header views remain as children.
		assertEquals(list.getHeaderViewsCount(), list.getChildCount());

		// This button empties the search field and restores the full list.
		home.findViewById(R.id.mynote_list_seekbar_edit_img).performClick();
		settle();
		assertEquals("", search.getText().toString());
		assertEquals("欢迎使用微笔记 日记 购物", titles(list));
		// The welcome note opens MyNoteActivity instead, which loads its page from the app's
		// assets.
		Intent welcome = opened(home, list, 2);
		assertEquals(MyNoteActivity.class.getName(), resolves(welcome));
		WebView page = Robolectric.buildActivity(MyNoteActivity.class, welcome).setup().get()
				.findViewById(R.id.note_info_textbody);
		String url = shadowOf(page).getLastLoadedUrl();
		// Stripping the asset URL prefix gives the asset path, so the HTML the page loaded can be
		// read back.
		try (InputStream in = home.getAssets().open(url.replace("file:///android_asset/", ""))) {
			String html = new String(in.readAllBytes(), "UTF-8");
			assertTrue(html.contains("欢迎使用微笔记") && html.contains("default.jpg"));
		}
	}

	@Test
	public void aRecycledRowShowsOnlyItsOwnNoteAndANoteGoneSinceListingOpensNothing() throws Exception {
		Note report = save(1, 11, 0, "周报", "本周工作");
		// A null body: its row must show an empty description, not text left over from another
		// row.
		Note draft = save(2, 11, 0, "草稿", null);
		MainActivity home = home();
		ListView list = home.findViewById(R.id.custom_mynote_list);
		View row = list.getAdapter().getView(3, null, list);
		assertEquals("本周工作", text(row, R.id.mynotelist_content_notedescription));
		// Row 3's view is passed as convertView for row 4, so the report's description would show
		// again if the adapter did not overwrite it.
		assertEquals("", text(list.getAdapter().getView(4, row, list), R.id.mynotelist_content_notedescription));

		// the list of open notes draws its rows the same way
		ShareAndOpenNoteAdapter open = new ShareAndOpenNoteAdapter(home);
		ArrayList<RichNote> rich = new ArrayList<RichNote>();
		for (Note note : new Note[] { report, draft }) {
			rich.add(new RichNote());
			rich.get(rich.size() - 1).setNote(note);
		}
		// The open-notes adapter gets the same two notes and the same recycling check.
		open.refresh(rich);
		row = open.getView(0, null, list);
		assertEquals("周报 本周工作", text(row, R.id.mynotelist_content_notetitle) + " "
				+ text(row, R.id.mynotelist_content_notedescription));
		assertEquals("", text(open.getView(1, row, list), R.id.mynotelist_content_notedescription));

		robot.delete(report); // e.g. by a sync while the list shows it
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		// The deleted note's row is still displayed, but clicking it starts nothing.
		list.performItemClick(list.getChildAt(3), 3, 3);
		assertNull(shadowOf(home).getNextStartedActivityForResult());
	}

	@Test
	public void longPressMakesANotePublicOrDeletesItAfterConfirmation() throws Exception {
		save(1, 11, 0, "周报", "本周工作");
		save(2, 11, 0, "会议", "周一开会");
		MainActivity home = home();
		ListView list = home.findViewById(R.id.custom_mynote_list);
		// Calls the listener directly, with row 3 holding the first seeded note.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(3), 3, 3);
		// Item 1 of the long-press list makes the note public, which is stored as privacy 2.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(2, robot.getDB().queryNote("1").privacy);

		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(4), 4, 4);
		// Item 2 asks for confirmation before deleting.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("删除后将无法恢复，您确认删除吗？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("欢迎使用微笔记 周报", titles(list));
		// Deletion marks the row with deleted=1 rather than removing it, and the note drops out of
		// category 11's notes.
		assertEquals(1, robot.getDB().queryNoteDeleted("2").deleted);
		assertEquals(1, robot.getNotes(0, 10, 0, 11).size());
	}

	@Test
	public void backClosesThePopupThenTheMenuThenAsksBeforeLeaving() throws Exception {
		MainActivity home = home();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		home.findViewById(R.id.add_note_btn).performClick();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		// The menu is opened while the popup still shows, so each back press has a layer to close.
		home.findViewById(R.id.menuBtn).performClick();
		// onKeyDown is called directly, with the same key-down event each time.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		assertTrue(MenuHorizontalScrollView.menuOut);
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(MenuHorizontalScrollView.menuOut);
		assertFalse(home.isFinishing());
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定退出?", shadowOf(quit).getMessage().toString());
		quit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		// Only after the positive button on the quit dialog does the screen finish.
		assertTrue(home.isFinishing());
	}
}
