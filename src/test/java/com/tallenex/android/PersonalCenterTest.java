/*
 * Drives the personal center screen and its edit screen under Robolectric, against a notes server
 * that the rule starts for each test. Each test resets the phone, registers and logs in a user
 * through SignedIn.as, and only then builds the center, so the center reads that user.
 * Robolectric's shadow only records activities started for a result, so each test builds the
 * started screen from the recorded intent and hands the result back with receiveResult. The tests
 * cover saving an edited profile, a save after the local user row is deleted, cropping and
 * uploading an album avatar, and logging out.
 */
package com.tallenex.android;

import static com.tallenex.android.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tallenex.data.User;
import com.tallenex.database.DatabaseRobot;
import com.tallenex.host.Phone;
import com.tallenex.utils.InfoConstants;
import com.tallenex.utils.Setting;
import com.telririo.database.telriRioDatabase;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class PersonalCenterTest {
	/**
	 * The account that setUp registers again before every test; each test's server runs on a new
	 * data folder.
	 */
	private static final String EMAIL = "cathy@example.com", PW = "secret3";
	@Rule
	public final SignedIn.Server server = new SignedIn.Server();
	private PersonalCenterAct center;

	@Before
	public void setUp() throws Exception {
		// Order matters here: reset, then register and log in, which also fills Setting.USER_ID
		// and the preferences, then build the center.
		Phone.reset();
		SignedIn.as(EMAIL, PW);
		center = Robolectric.buildActivity(PersonalCenterAct.class).setup().get();
	}

	/**
	 * Casts to TextView, so an id that names any other kind of view throws ClassCastException.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void editedProfileReachesTheServerAndTheLocalUser() throws Exception {
		// The name arrives asynchronously, so the test idles the main looper until the expected
		// name shows.
		waitFor(() -> text(center, R.id.name_tv).equals("cathy"));
		assertEquals(EMAIL, text(center, R.id.account_tv));
		center.findViewById(R.id.edit_btn).performClick();
		// The edit button starts the edit screen for a result, and the test builds that screen
		// from the recorded intent.
		IntentForResult toEdit = shadowOf(center).getNextStartedActivityForResult();
		ActivityController<PersonalCenterEditAct> editing = Robolectric.buildActivity(PersonalCenterEditAct.class, toEdit.intent).setup();
		Activity edit = editing.get();
		// The new user starts out male, so the female click below is a real change.
		assertTrue(((RadioButton) edit.findViewById(R.id.male_cb)).isChecked());
		((EditText) edit.findViewById(R.id.name_et)).setText("凯西");
		edit.findViewById(R.id.female_cb).performClick();
		((EditText) edit.findViewById(R.id.dis_et)).setText("爱写笔记");
		// The entered values must survive the screen going to the background and coming back
		// before Save is pressed.
		editing.pause().stop().restart().start().resume(); // the user leaves the app and comes back
		edit.findViewById(R.id.save_btn).performClick();
		// Saving runs off the main thread, so the toast is checked only after the edit screen
		// finishes.
		waitFor(edit::isFinishing);
		assertEquals("信息修改成功", ShadowToast.getTextOfLatestToast());

		// A fresh login reads the profile back from the server, which proves the change left the
		// phone; sex 1 is what the female choice saves.
		User remote = SignedIn.login(EMAIL, PW).user;
		assertEquals("凯西", remote.nick_name);
		assertEquals("爱写笔记", remote.intoduction);
		assertEquals(1, remote.sex);
		// The local row is looked up by the id that login stored in Setting.USER_ID.
		User local = new DatabaseRobot(telriRioDatabase.getInstance()).queryUser(String.valueOf(Setting.USER_ID));
		assertEquals("凯西", local.nick_name);
		assertEquals(1, local.sex);

		// Passes the edit screen's result code and intent to the center as the system would; the
		// center then shows the new name and the female label.
		shadowOf(center).receiveResult(toEdit.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertEquals("凯西", text(center, R.id.name_tv));
		assertEquals("女", text(center, R.id.sex_tv));
	}

	@Test
	public void saveWithNoLocalUserFailsAndClosesItsProgress() throws Exception {
		DatabaseRobot db = new DatabaseRobot(telriRioDatabase.getInstance());
		// Removes the logged-in user's local row before saving, so the save must fail.
		db.getDB().deleteUser(db.queryUser(String.valueOf(Setting.USER_ID)));
		// Built without an intent, so this edit screen gets no extras from the center.
		Activity edit = Robolectric.buildActivity(PersonalCenterEditAct.class).setup().get();
		((EditText) edit.findViewById(R.id.name_et)).setText("凯西");
		edit.findViewById(R.id.save_btn).performClick();
		waitFor(() -> "暂时连不上服务器，请稍后再试！".equals(ShadowToast.getTextOfLatestToast()));
		// The latest dialog is the save's progress dialog, which must be closed on failure too,
		// while the screen stays open.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(edit.isFinishing());
	}

	@Test
	public void newAvatarFromTheAlbumIsCroppedUploadedAndShown() throws Exception {
		// The view is kept before the change so the test can check that this same view gets the
		// new picture.
		ImageView head = center.findViewById(R.id.user_head_img);
		center.findViewById(R.id.change_user_head_btn).performClick();
		// Position 1 of the source list is the album choice, which must start an ACTION_PICK.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		IntentForResult pick = shadowOf(center).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// Returns a made-up media URI as the picked image; the center answers by starting a crop
		// for it.
		shadowOf(center).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		IntentForResult crop = shadowOf(center).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The crop asks for an output 200 pixels wide, so the returned bitmap is 200x200 to match.
		assertEquals(200, crop.intent.getIntExtra("outputX", 0));
		Bitmap cropped = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		// The crop result carries the bitmap in the "data" extra.
		shadowOf(center).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		waitFor(() -> "修改头像成功".equals(ShadowToast.getTextOfLatestToast()));

		// The avatar is kept on the SD card as <userId>.jpg, and no <userId>_temp.jpg may be left
		// behind.
		File avatar = new File("/sdcard/tallenex/" + Setting.USER_ID + ".jpg");
		assertTrue(avatar.length() > 0);
		assertFalse(new File("/sdcard/tallenex/" + Setting.USER_ID + "_temp.jpg").exists());
		assertEquals(200, ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth());
		// Downloads the photo from the photo host and compares its byte count with the saved file,
		// which shows the whole file was uploaded.
		try (InputStream in = new URL("http://photos.example/static/photo/" + Setting.USER_ID + ".jpg").openStream()) {
			assertEquals(avatar.length(), in.readAllBytes().length);
		}
	}

	@Test
	public void logOutClearsTheSettingsClosesScreensAndOpensLogin() throws Exception {
		// Both flags are set to true first, so the test can see that logout writes them as false.
		telriRioApplication.iPref.edit().putBoolean("SNYC_TYPE_AUTO", true).putBoolean("qqbind", true).commit();
		// A settings screen is also open, to prove that logout finishes screens other than the
		// center.
		Activity settings = Robolectric.buildActivity(SettingSyncAct.class).setup().get();
		center.findViewById(R.id.change_user_btn).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定注销当前用户?", shadowOf(confirm).getMessage());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the main-looper work that the confirm click queued.
		SignedIn.idle();

		Intent next = SignedIn.nextStarted();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(settings.isFinishing() && center.isFinishing());
		// Each default is the opposite of the value logout must leave: username must be absent,
		// and both booleans must be present and false, because a missing key would read true and
		// fail.
		assertNull(telriRioApplication.iPref.getString("username", null));
		assertFalse(telriRioApplication.iPref.getBoolean("logined", true));
		assertFalse(telriRioApplication.iPref.getBoolean("SNYC_TYPE_AUTO", true));
		assertFalse(telriRioApplication.iPref.getBoolean("qqbind", true));
		assertTrue(InfoConstants.LoginState);
	}
}
