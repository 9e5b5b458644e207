/*
 * Follows a manual sync from the settings screen through SyncService. The button is refused
 * without Wi-Fi and starts the service with it. The service syncs one note, writes the sync log,
 * posts one notification and stops itself, after which the screen hides its progress bar.
 */
package com.tallenex.services;

import static com.tallenex.android.SignedIn.waitFor;
import static com.tallenex.rsync.SyncPhone.wifi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;

import com.tallenex.android.R;
import com.tallenex.android.SettingSyncAct;
import com.tallenex.android.SignedIn;
import com.tallenex.data.Note;
import com.tallenex.host.Phone;
import com.tallenex.rsync.SyncPhone;
import com.tallenex.rsync.db.impl.DbHelper;
import com.tallenex.utils.SharedPreUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {
	@Rule
	public final SignedIn.Server server = new SignedIn.Server();

	@Before
	public void setUp() {
		Phone.reset();
	}

	@Test
	public void syncNowInSettingsStartsTheServiceWhichSyncsLogsAndStops() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SignedIn.as("service@example.com", "secret1");
		Note note = SyncPhone.note("服务同步");

		SettingSyncAct settings = Robolectric.buildActivity(SettingSyncAct.class).setup().get();
		// Cleared so that the next started service read is the one the button starts.
		shadowOf(app).clearStartedServices(); // its DownloadService
		settings.findViewById(R.id.sync_rightnow_btn).performClick();
		SignedIn.idle();
		assertEquals("当前没有连接至WiFi，无法同步哟 : (", ShadowToast.getTextOfLatestToast());
		// No service may start without Wi-Fi.
		assertNull(shadowOf(app).getNextStartedService());
		wifi();
		settings.findViewById(R.id.sync_rightnow_btn).performClick();
		SignedIn.idle();
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(SyncService.class.getName(), start.getComponent().getClassName());
		View bar = settings.findViewById(R.id.sync_progressBar);
		assertEquals(View.VISIBLE, bar.getVisibility());

		// Robolectric only records startService, so the service is built from the captured Intent
		// and given one start command.
		SyncService service = Robolectric.buildService(SyncService.class, start).create().startCommand(0, 1).get();
		// The service finishes after startCommand returns, so the test waits for it to stop
		// itself.
		waitFor(() -> shadowOf(service).isStoppedBySelf());
		SignedIn.idle();
		assertEquals(View.GONE, bar.getVisibility());
		assertTrue(DbHelper.getInstance().getRevision("note", note.note_id) > 0);
		// The log must record the finished upload with a count of one note.
		assertTrue(SharedPreUtils.getSharePre(app, "sync_log", "content").contains("同步上传完成,上传了1篇笔记"));
		assertEquals(1, shadowOf(app.getSystemService(NotificationManager.class)).size());
	}
}
