/*
 * Drives MainActivity under Robolectric against the test server that the SignedIn.Server rule
 * starts, checking the sync button and the sync that runs when the screen opens. setUp returns
 * every static the activity reads to a guest state: a fresh phone and database, no login, user 0
 * and no running syncTask. Each test then logs in through SignedIn and switches on Wi-Fi with
 * SyncPhone.wifi. It uses idle and waitFor to let posted work and the background syncTask finish
 * before checking toasts, dialogs and preferences.
 */
package com.tallenex.android.main;

import static com.tallenex.android.SignedIn.idle;
import static com.tallenex.android.SignedIn.waitFor;
import static com.tallenex.rsync.SyncPhone.wifi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.tallenex.android.CreateNoteActivity;
import com.tallenex.android.LoginActivity;
import com.tallenex.android.R;
import com.tallenex.android.SignedIn;
import com.tallenex.android.telriRioApplication;
import com.tallenex.data.Note;
import com.tallenex.host.Phone;
import com.tallenex.rsync.db.impl.DbHelper;
import com.tallenex.utils.InfoConstants;
import com.tallenex.utils.Setting;
import com.telririo.database.telriRioDatabase;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SyncFromMainTest {
	@Rule
	public final SignedIn.Server server = new SignedIn.Server();

	@Before
	public void setUp() throws Exception {
		Phone.reset();
		Phone.installDatabase(RuntimeEnvironment.getApplication());
		// Static fields can keep their values from one test to the next, so each one is put back
		// to the guest state here.
		InfoConstants.LoginState = false;
		Setting.USER_ID = 0;
		MainActivity.syncTask = null;
	}

	@Test
	public void guestSyncIsRefusedWithTheLoginPrompt() {
		// With no login (user 0), pressing sync must not start a task; it must show a prompt
		// instead.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.menu_sync_btn).performClick();
		idle();
		assertNull(MainActivity.syncTask);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(prompt).getMessage().toString().startsWith("您现在是体验用户"));
		// The prompt's neutral button leads to login: the next started activity must be
		// LoginActivity.
		prompt.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle();
		assertEquals(LoginActivity.class.getName(),
				SignedIn.nextStarted().getComponent().getClassName());
	}

	@Test
	public void syncAtStartAndTheButtonKeepTheWifiRuleAndRunOneAtATime() throws Exception {
		SignedIn.as("start@example.com", "secret1");
		// With this preference true, creating MainActivity starts a sync at once, as the checks
		// below show.
		telriRioApplication.iPref.edit().putBoolean("SNYC_TYPE_LOGIN", true).commit();
		// The last-sync key is the user id followed by LOCAL_SNYC_TIME, e.g. "42LOCAL_SNYC_TIME"
		// for user 42. It is built after SignedIn.as so that USER_ID is already the logged-in
		// user.
		String lastSync = Setting.USER_ID + "LOCAL_SNYC_TIME";
		Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		// Without Wi-Fi the start-up sync is refused with a toast, and no sync time is stored.
		assertEquals("当前没有连接至WiFi，无法同步哟 : (", ShadowToast.getTextOfLatestToast());
		assertFalse(telriRioApplication.iPref.contains(lastSync));

		wifi();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Once Wi-Fi is on, the key is already written when setup() returns, before the task has
		// finished.
		assertTrue(telriRioApplication.iPref.contains(lastSync));
		// Waits for the start-up task to end so that the button starts a fresh one.
		waitFor(() -> MainActivity.syncTask == null);
		main.findViewById(R.id.menu_sync_btn).performClick();
		// The second click comes while the first task still runs, so it must only show the busy
		// toast: one sync at a time.
		main.findViewById(R.id.menu_sync_btn).performClick();
		idle();
		assertTrue(ShadowToast.showedToast("目前正在同步！"));
		waitFor(() -> MainActivity.syncTask == null);
		assertEquals("同步完成！", ShadowToast.getTextOfLatestToast());
		// The label must show exactly the stored time string.
		assertEquals(telriRioApplication.iPref.getString(lastSync, ""),
				((TextView) main.findViewById(R.id.menu_synctime_tv)).getText().toString());
	}

	@Test
	public void guestNotesMoveIntoTheAccountAfterLoginAndSync() throws Exception {
		// createIntent(1) opens the editor as the guest; the storage button saves the note and
		// finishes the activity.
		CreateNoteActivity write = Robolectric.buildActivity(CreateNoteActivity.class, CreateNoteActivity.createIntent(1))
				.setup().get();
		((EditText) write.findViewById(R.id.CRE_mainedit)).setText("体验时写的笔记");
		write.findViewById(R.id.create_header_storage).performClick();
		waitFor(write::isFinishing);
		// getNotes takes offset, count, user and category (0 for all), so this reads the guest's
		// first note.
		Note guest = new com.tallenex.database.DatabaseRobot(telriRioDatabase.getInstance()).getNotes(0, 10, 0, 0).get(0);

		SignedIn.as("guest@example.com", "secret1");
		wifi();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		// After login with Wi-Fi, opening MainActivity must offer to move the guest's content into
		// the account.
		assertEquals("将体验用户内容同步到此帐户中？", shadowOf(offer).getMessage().toString());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Note moved = telriRioDatabase.getInstance().queryNote(String.valueOf(guest.note_id));
		// Accepting keeps the note_id but gives the note to the signed-in user and their default
		// category.
		assertEquals(Setting.USER_ID, moved.user_id);
		assertEquals(Setting.DEFAULT_CATEGORY_ID, moved.category_id);
		main.findViewById(R.id.menu_sync_btn).performClick();
		waitFor(() -> MainActivity.syncTask == null);
		// A revision above 0 is recorded only after a sync takes the note up; SyncRoundTest sees 0
		// when the server is down.
		assertTrue(DbHelper.getInstance().getRevision("note", guest.note_id) > 0);
	}
}
