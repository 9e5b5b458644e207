/*
 * Checks the sync settings screen end to end. The screen shows a stored last sync time and the
 * version, and each checkbox is toggled; call recording stays on only after its warning is
 * accepted. The choices are written to the default shared preferences file and read back by a
 * second screen, and the log, feedback and more buttons must start their screens. No server rule
 * is used; the test sets LoginState itself instead of logging in.
 */
package com.tallenex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tallenex.host.Phone;
import com.tallenex.utils.InfoConstants;
import com.tallenex.utils.Setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SettingSyncTest {
	private static CheckBox box(Activity a, int id) {
		return a.findViewById(id);
	}

	/**
	 * Takes the next started activity off the application's queue; if nothing was started, the
	 * call throws NullPointerException.
	 */
	private static String started() {
		return SignedIn.nextStarted().getComponent().getClassName();
	}

	@Test
	public void syncSettingsAndCallRecordingAreSavedAndShownAgain() throws Exception {
		Phone.reset();
		InfoConstants.LoginState = true;
		// The last sync time is stored under a key that starts with the current user id, so it
		// follows Setting.USER_ID as it is after the reset.
		telriRioApplication.iPref.edit().putString(Setting.USER_ID + "LOCAL_SNYC_TIME", "2024-05-01 08:30").commit();
		Activity settings = Robolectric.buildActivity(SettingSyncAct.class).setup().get();
		SignedIn.idle();
		assertEquals("2024-05-01 08:30", ((TextView) settings.findViewById(R.id.account_tv)).getText().toString());
		assertEquals("微笔记1.0", ((TextView) settings.findViewById(R.id.versionName)).getText().toString());
		// Wi-Fi sync starts checked, so the click below turns it off; the other three end up
		// checked, so they started unchecked.
		assertTrue(box(settings, R.id.wifesync).isChecked());
		box(settings, R.id.login_sync).performClick();
		box(settings, R.id.autosync).performClick();
		box(settings, R.id.wifesync).performClick();
		box(settings, R.id.call_recording).performClick();
		SignedIn.idle();
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		// Turning on call recording first shows a warning, and accepting it keeps the box on.
		assertTrue(shadowOf(warning).getMessage().toString().startsWith("打开继续录音功能后"));
		warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		SignedIn.idle();
		settings.findViewById(R.id.back_btn).performClick();
		assertTrue(settings.isFinishing());

		// Reads the preferences file from disk, which proves the values were committed and are not
		// only held in memory.
		String saved = new String(Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getDataDir(),
				"shared_prefs/com.tallenex.android_preferences.xml").toPath()), "UTF-8");
		assertTrue(saved, saved.contains("<boolean name=\"SNYC_TYPE_AUTO\" value=\"true\" />"));
		// A new screen reads the saved choices back.
		Activity again = Robolectric.buildActivity(SettingSyncAct.class).setup().get();
		assertTrue(box(again, R.id.login_sync).isChecked());
		assertTrue(box(again, R.id.autosync).isChecked());
		assertFalse(box(again, R.id.wifesync).isChecked());
		assertTrue(box(again, R.id.call_recording).isChecked());

		again.findViewById(R.id.synclog_btn).performClick();
		assertEquals(SyncLogAct.class.getName(), started());
		again.findViewById(R.id.feedback_btn).performClick();
		assertEquals(FeedbakAdviceActivity.class.getName(), started());
		again.findViewById(R.id.more_btn).performClick();
		assertEquals(MoreActivity.class.getName(), started());
	}
}
