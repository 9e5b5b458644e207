package com.tallenex.services;

import static com.tallenex.rsync.SyncPhone.logIn;
import static com.tallenex.rsync.SyncPhone.waitFor;
import static com.tallenex.rsync.SyncPhone.wifi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.tallenex.android.R;
import com.tallenex.android.SettingSyncAct;
import com.tallenex.data.Note;
import com.tallenex.host.Phone;
import com.tallenex.rsync.db.impl.DbHelper;
import com.tallenex.utils.SharedPreUtils;
import com.tallenex.utils.Setting;
import com.tallenex.utils.Utils;
import com.telririo.database.telriRioDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {
	private Process server;

	@Before
	public void setUp() throws Exception {
		Phone.reset();
		server = Phone.startServer();
	}

	@After
	public void tearDown() throws Exception {
		server.destroy();
		server.waitFor();
	}

	@Test
	public void syncNowInSettingsStartsTheServiceWhichSyncsLogsAndStops() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		logIn("service@example.com", "secret1");
		Note note = new Note();
		note.note_id = Utils.generateID(Setting.USER_ID);
		note.title = note.description = note.content = "服务同步";
		note.user_id = Setting.USER_ID;
		note.create_time = note.update_time = new Date();
		telriRioDatabase.getInstance().insertNote(note);

		SettingSyncAct settings = Robolectric.buildActivity(SettingSyncAct.class).setup().get();
		shadowOf(app).clearStartedServices(); // its DownloadService
		settings.findViewById(R.id.sync_rightnow_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("当前没有连接至WiFi，无法同步哟 : (", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedService());
		wifi();
		settings.findViewById(R.id.sync_rightnow_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(SyncService.class.getName(), start.getComponent().getClassName());

		SyncService service = Robolectric.buildService(SyncService.class, start).create().startCommand(0, 1).get();
		waitFor(() -> shadowOf(service).isStoppedBySelf());
		assertTrue(DbHelper.getInstance().getRevision("note", note.note_id) > 0);
		assertTrue(SharedPreUtils.getSharePre(app, "sync_log", "content").contains("同步上传完成,上传了1篇笔记"));
		assertEquals(1, shadowOf(app.getSystemService(NotificationManager.class)).size());
	}
}
