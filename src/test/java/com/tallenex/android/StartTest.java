/*
 * Follows the first start of the app from the launcher activity. Without external storage, the
 * launcher toasts an error and finishes. With storage, it installs the database and the thumbnail
 * folder, offers a shortcut, and opens the guide, whose last page leads to the main screen with
 * the guest's notes. A later start goes straight to the main screen and makes no new alert.
 * Phone.reset runs between the two first starts, so the second one starts again from a reset
 * phone.
 */
package com.tallenex.android;

import static com.tallenex.android.SignedIn.waitFor;
import static com.tallenex.android.SignedIn.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.tallenex.android.functionnav.NavGroupAct;
import com.tallenex.android.main.MainActivity;
import com.tallenex.data.Note;
import com.tallenex.host.Phone;
import com.tallenex.utils.Setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstRunShowsTheGuideThenTheGuestsNotesAndLaterStartsGoStraightIn() throws Exception {
		Phone.reset();
		// With storage unmounted, the launcher must toast the missing card error and finish.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		telriRioInitiate noCard = Robolectric.buildActivity(telriRioInitiate.class).setup().get();
		assertEquals(noCard.getString(R.string.Error_sdcard_not_found), ShadowToast.getTextOfLatestToast());
		assertTrue(noCard.isFinishing());

		Phone.reset();
		Robolectric.buildActivity(telriRioInitiate.class).setup();
		// The shortcut offer is what the test waits for; by then the database and the thumbnail
		// folder exist.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(new File(Setting.DB_DIR_PATH + Setting.DB_NAME).exists());
		assertTrue(new File(Phone.STORAGE, "tallenex/thumbnail").isDirectory());
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		SignedIn.idle();
		// get(0): the shortcut install broadcast must be the first broadcast the application sent.
		Intent shortcut = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());

		Intent guide = waitForStart();
		assertEquals(NavGroupAct.class.getName(), guide.getComponent().getClassName());
		NavGroupAct nav = Robolectric.buildActivity(NavGroupAct.class, guide).setup().get();
		ViewFlipper pages = nav.findViewById(R.id.vPager);
		// Six guide pages; the go button is on the last one, at index 5.
		assertEquals(6, pages.getChildCount());
		pages.getChildAt(5).findViewById(R.id.go_btn).performClick();
		Intent main = waitForStart();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

		MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		assertEquals("体验用户", ((TextView) home.findViewById(R.id.user_name_tv)).getText().toString());
		ListView notes = home.findViewById(R.id.custom_mynote_list);
		// The guest sees three notes, and the welcome note is the last of them, at position 2.
		assertEquals(3, notes.getCount());
		assertEquals("欢迎使用微笔记", ((Note) notes.getItemAtPosition(2)).title);
		ListView menu = home.findViewById(R.id.menuList);
		assertEquals(2, menu.getCount());

		Robolectric.buildActivity(telriRioInitiate.class).setup();
		assertEquals(MainActivity.class.getName(), waitForStart().getComponent().getClassName());
		// assertSame shows that no new alert was made, so the later start does not offer the
		// shortcut again.
		assertSame(offer, ShadowAlertDialog.getLatestAlertDialog());
	}
}
