/*
 * Covers the four-digit screen lock. A code is set from the sync settings and asked for when the
 * screen goes off or the app comes back, and too many wrong codes log the user out. enter types
 * digits on the keypad buttons and then advances the main looper by 300 ms, so the screen's
 * delayed check runs before the info text is read. ScreenBaseActivity is started with different
 * lock_state extras for setting a code and for entering one.
 */
package com.tallenex.android.main;

import static com.tallenex.android.SignedIn.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tallenex.android.LoginActivity;
import com.tallenex.android.R;
import com.tallenex.android.SettingSyncAct;
import com.tallenex.android.SignedIn;
import com.tallenex.android.telriRioApplication;
import com.tallenex.host.Phone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ScreenLockTest {
	/**
	 * Indexed by digit, so KEYS[c - '0'] maps the characters '0' to '9' to their buttons.
	 */
	private static final int[] KEYS = { R.id.num_btn_0, R.id.num_btn_1, R.id.num_btn_2, R.id.num_btn_3, R.id.num_btn_4,
			R.id.num_btn_5, R.id.num_btn_6, R.id.num_btn_7, R.id.num_btn_8, R.id.num_btn_9 };
	@Rule
	public final SignedIn.Server server = new SignedIn.Server();

	/** Types the code and then presses the keys given, quicker than the screen's 300 ms wait. */
	private static String enter(ScreenBaseActivity lock, String code, int... then) {
		// code may hold only digits; any other character would index outside KEYS.
		for (char c : code.toCharArray()) {
			lock.findViewById(KEYS[c - '0']).performClick();
		}
		for (int key : then) {
			lock.findViewById(key).performClick();
		}
		// No time passes during the clicks, so the keys in then land before the screen's delayed
		// check runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		return ((TextView) lock.findViewById(R.id.info)).getText().toString();
	}

	@Test
	public void codeIsSetAskedOnReturnAndWrongCodesLogOut() throws Exception {
		Phone.reset();
		SignedIn.as("eve@example.com", "secret5");
		// The server is stopped after sign-in, so the rest of the test runs without it.
		server.stop();
		ActivityController<SettingSyncAct> settings = Robolectric.buildActivity(SettingSyncAct.class).setup();
		settings.get().findViewById(R.id.screen_lock).performClick();
		SignedIn.idle();
		// Confirms the dialog that the lock checkbox opens; this starts the screen that sets the
		// code.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		SignedIn.idle();
		IntentForResult toSet = shadowOf(settings.get()).getNextStartedActivityForResult();
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		ScreenBaseActivity set = Robolectric.buildActivity(ScreenBaseActivity.class, toSet.intent).setup().get();
		assertEquals("请再次输入四位数密码", enter(set, "2580"));
		// A mismatched second entry starts over, so two more matching entries are needed before
		// the screen finishes.
		assertEquals("两次输入不一致，请重新设置", enter(set, "2581"));
		enter(set, "2580");
		enter(set, "2580");
		assertTrue(set.isFinishing());
		// Only the result code is passed back, and the checkbox turns on from it.
		shadowOf(settings.get()).receiveResult(toSet.intent, shadowOf(set).getResultCode(), null);
		SignedIn.idle();
		assertTrue(((CheckBox) settings.get().findViewById(R.id.screen_lock)).isChecked());

		// With the lock on, turning the screen off starts the lock screen.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		SignedIn.idle();
		assertEquals(ScreenBaseActivity.class.getName(), nextStarted().getComponent().getClassName());
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		// With no running processes reported, restarting the settings screen also asks for the
		// code.
		shadowOf(am).setProcesses(Collections.emptyList());
		settings.pause().stop();
		settings.restart().resume();
		Intent asked = nextStarted();
		assertEquals(ScreenBaseActivity.class.getName(), asked.getComponent().getClassName());
		ScreenBaseActivity lock = Robolectric.buildActivity(ScreenBaseActivity.class, asked).setup().get();
		// The remaining count falls with each wrong code: 3 after the first and 1 after the third.
		assertEquals("密码输入错误,注销前您还有3次尝试机会", enter(lock, "1111"));
		enter(lock, "2222");
		assertEquals("密码输入错误,注销前您还有1次尝试机会", enter(lock, "3333"));
		// No login screen yet after three misses; the fourth miss logs out.
		assertNull(nextStarted());
		enter(lock, "4444");
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(lock.isFinishing() && settings.get().isFinishing());
		// Logging out removes the stored username and turns the lock off.
		assertNull(telriRioApplication.iPref.getString("username", null));
		assertFalse(telriRioApplication.iPref.getBoolean("SRCEEN_LOCK", true));
	}

	@Test
	public void backOrClearRightAfterTheFourthDigitTakesItBackBeforeTheCodeIsRead() throws Exception {
		Phone.reset();
		Intent setting = new Intent(RuntimeEnvironment.getApplication(), ScreenBaseActivity.class).putExtra("lock_state", 0);
		ScreenBaseActivity set = Robolectric.buildActivity(ScreenBaseActivity.class, setting).setup().get();
		assertEquals("请再次输入四位数密码", enter(set, "2580"));
		// Back pressed within the wait after a fourth digit removes that digit, so the 9 is never
		// compared and the fourth dot hides.
		assertEquals("请再次输入四位数密码", enter(set, "2589", R.id.num_btn_back));
		assertEquals(View.INVISIBLE, set.findViewById(R.id.p4_point_img).getVisibility());
		// The 0 completes 2580, which matches the first entry.
		assertEquals("设置成功", enter(set, "0"));

		Intent closing = new Intent(RuntimeEnvironment.getApplication(), ScreenBaseActivity.class).putExtra("lock_state", 3);
		ScreenBaseActivity close = Robolectric.buildActivity(ScreenBaseActivity.class, closing).setup().get();
		// Clear right after the fourth digit empties the entry before it is checked, so the plain
		// prompt returns with no wrong-code message.
		assertEquals("请输入四位数密码", enter(close, "1111", R.id.num_btn_clear));
		assertEquals("验证成功", enter(close, "2580"));
		assertTrue(close.isFinishing());
	}

	@Test
	public void aClearedScreenOffListenerNoLongerLocksUntilSetAgain() throws Exception {
		Phone.reset();
		telriRioApplication.iPref.edit().putBoolean("SRCEEN_LOCK", true).commit();
		TelririoBaseActivity.isActive = false; // as in a fresh process
		ScreenBaseActivity first = Robolectric.buildActivity(ScreenBaseActivity.class).setup().get(); // sets the listener
		ScreenBaseActivity second = Robolectric.buildActivity(ScreenBaseActivity.class).setup().get(); // has none
		// Clearing both, including the one that never set a listener, leaves screen off starting
		// nothing.
		first.clearLockListener();
		second.clearLockListener();
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		SignedIn.idle();
		assertNull(nextStarted());

		// Setting the listener again on the first screen restores locking on screen off.
		first.setLockListener();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		SignedIn.idle();
		assertEquals(ScreenBaseActivity.class.getName(), nextStarted().getComponent().getClassName());
	}
}
