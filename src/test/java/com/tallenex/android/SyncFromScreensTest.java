/*
 * Starts sync from two screens against a notes server run for each test. The first test presses
 * the main screen's sync button; the finished run posts a notification that opens the sync log.
 * The second test saves a new note while automatic sync is on. SyncPhone supplies the note and a
 * Wi-Fi connection. MainActivity.syncTask is static and is cleared before each test, because the
 * first test waits for it to return to null.
 */
package com.tallenex.android;

import static com.tallenex.android.SignedIn.waitFor;
import static com.tallenex.rsync.SyncPhone.wifi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.widget.EditText;
import android.widget.TextView;

import com.tallenex.android.main.MainActivity;
import com.tallenex.data.Note;
import com.tallenex.database.DatabaseRobot;
import com.tallenex.host.Phone;
import com.tallenex.rsync.SyncPhone;
import com.tallenex.rsync.db.impl.DbHelper;
import com.tallenex.utils.SharedPreUtils;
import com.tallenex.utils.Setting;
import com.telririo.database.telriRioDatabase;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SyncFromScreensTest {
	@Rule
	public final SignedIn.Server server = new SignedIn.Server();

	@Before
	public void setUp() {
		Phone.reset();
		MainActivity.syncTask = null;
	}

	@Test
	public void theNotifiedRunIsListedInTheLogUntilCleared() throws Exception {
		SignedIn.as("log@example.com", "secret1");
		// One local note exists before the sync, so the log can report one uploaded note.
		Note note = SyncPhone.note("日志");
		wifi();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.menu_sync_btn).performClick();
		// The end of the run is taken as syncTask going back to null.
		waitFor(() -> MainActivity.syncTask == null);

		NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
		Notification done = shadowOf(nm).getAllNotifications().get(0);
		// The log screen is built from the intent saved in the notification's PendingIntent, as
		// tapping the notification would do.
		SyncLogAct log = Robolectric.buildActivity(SyncLogAct.class, shadowOf(done.contentIntent).getSavedIntent())
				.setup().get();
		TextView text = log.findViewById(R.id.log_tv);
		assertTrue(text.getText().toString().contains("开始同步"));
		assertTrue(text.getText().toString().contains("同步上传完成,上传了1篇笔记"));
		log.findViewById(R.id.clear_content).performClick();
		assertEquals("", text.getText().toString());
		// Clearing empties both the view and the stored sync_log content.
		assertEquals("", SharedPreUtils.getSharePre(log, "sync_log", "content"));
		log.findViewById(R.id.back_btn).performClick();
		assertTrue(log.isFinishing());
	}

	@Test
	public void savingANoteWithAutoSyncOnSendsItUp() throws Exception {
		SignedIn.as("auto@example.com", "secret1");
		// Automatic sync is switched on in the preferences before the note is written.
		telriRioApplication.iPref.edit().putBoolean("SNYC_TYPE_AUTO", true).commit();
		wifi();
		CreateNoteActivity write = Robolectric.buildActivity(CreateNoteActivity.class, CreateNoteActivity.createIntent(1))
				.setup().get();
		((EditText) write.findViewById(R.id.CRE_mainedit)).setText("自动同步");
		write.findViewById(R.id.create_header_storage).performClick();
		waitFor(write::isFinishing);
		assertEquals("正在后台进行同步！", ShadowToast.getTextOfLatestToast());
		// The first note the database returns for this user; a server revision above 0 for its id
		// shows that the upload happened.
		long id = new DatabaseRobot(telriRioDatabase.getInstance()).getNotes(0, 10, Setting.USER_ID, 0).get(0).note_id;
		waitFor(() -> DbHelper.getInstance().getRevision("note", id) > 0);
	}
}
