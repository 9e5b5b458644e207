/*
 * Checks the once-a-day update offer. A served version file with a higher version code makes the
 * first MainActivity start show an update dialog. Its positive button starts DownloadService with
 * the download flag and records today's day of the month. A second start on the same day must show
 * no new dialog.
 */
package com.tallenex.android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.tallenex.android.SignedIn;
import com.tallenex.host.Phone;
import com.tallenex.services.DownloadService;
import com.tallenex.utils.SpUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class DailyVersionCheckTest {
	/**
	 * The rule serves files such as version.xml to the app while the test runs.
	 */
	@Rule
	public final SignedIn.Server server = new SignedIn.Server();

	@Test
	public void firstStartOfTheDayOffersTheNewVersionOnce() throws Exception {
		Phone.reset();
		Phone.installDatabase(RuntimeEnvironment.getApplication());
		server.serve("version.xml", "<versionInfo><versionCode>3</versionCode>"
				+ "<url>http://downloads.example/download/android/telririo3.apk</url><description>3.0</description></versionInfo>");
		Robolectric.buildActivity(MainActivity.class).setup();
		AlertDialog offer = SignedIn.waitForAlert();
		assertEquals("发现新的版本可更新", shadowOf(offer).getTitle().toString());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		SignedIn.idle();
		Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
		assertTrue(download.getBooleanExtra(DownloadService.EXTRA_DOWNLOAD, false));
		// The stored day of the month is what a later start on the same day compares against.
		assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), SpUtils.getVDay());

		Robolectric.buildActivity(MainActivity.class).setup();
		// Waits in real time for any check the second start might run, so a new dialog would exist
		// by the assert.
		Thread.sleep(1000);
		SignedIn.idle();
		assertEquals(offer, ShadowAlertDialog.getLatestAlertDialog());
	}
}
