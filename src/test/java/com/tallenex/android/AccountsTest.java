/*
 * Exercises the login, register, reset-password and automatic sign-in flows against the notes
 * server replacement run by the SignedIn.Server rule. Some tests stop that server or swap in
 * HttpServer stubs that drop, fail or delay replies. Each test resets the phone, builds screens
 * one at a time with Robolectric and follows the intents they start. It waits on toasts or dialogs
 * when the answer comes from a background request, and asserts directly when the main thread
 * decides it.
 */
package com.tallenex.android;

import static com.tallenex.android.SignedIn.idle;
import static com.tallenex.android.SignedIn.nextStarted;
import static com.tallenex.android.SignedIn.type;
import static com.tallenex.android.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallenex.android.functionnav.NavGroupAct;
import com.tallenex.android.main.MainActivity;
import com.tallenex.data.Category;
import com.tallenex.database.DatabaseRobot;
import com.tallenex.host.Phone;
import com.tallenex.network.Agent;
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

import com.sun.net.httpserver.HttpServer;

import java.util.concurrent.CompletableFuture;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
	private static final String EMAIL = "amy@example.com";
	@Rule
	public final SignedIn.Server server = new SignedIn.Server();

	@Before
	public void setUp() {
		Phone.reset();
		// This is set after reset, which would otherwise leave the snapshot value in place.
		InfoConstants.LoginState = true; // as in a fresh process
	}

	/** The next started screen's intent, once the main looper has run what the start left. */
	private static Intent waitForStart() throws InterruptedException {
		Intent next = SignedIn.waitForStart();
		idle();
		return next;
	}

	private static void waitForToast(String text) throws InterruptedException {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static LoginActivity openLogin() throws Exception {
		SignedIn.installDatabase();
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	/** Types the credentials, clicks login and returns the screen it opens. */
	private static Intent logIn(LoginActivity login, String email, String password) throws InterruptedException {
		type(login, R.id.login_username_et, email);
		type(login, R.id.login_layout_password_et, password);
		login.findViewById(R.id.login_layout_login_img).performClick();
		return waitForStart();
	}

	private static void register(String email, String password) throws Exception {
		// Creates the account directly through the app's network client, without going through the
		// register screen.
		new Agent().registerNewUser(email, email, password);
	}

	private static void start() {
		Intent launch = new Intent(Intent.ACTION_MAIN).setClassName(RuntimeEnvironment.getApplication(),
				"com.tallenex.android.telriRioInitiate");
		Robolectric.buildActivity(telriRioInitiate.class, launch).setup();
	}

	@Test
	public void registerThenLogInLandsOnMainAsThatUser() throws Exception {
		LoginActivity login = openLogin();
		login.findViewById(R.id.login_layout_regiest_img).performClick();
		Intent toRegister = nextStarted();
		// The register screen is built from the intent that the login click started, so the two
		// screens are linked only through receiveResult below.
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, toRegister).setup().get();
		EditText email = reg.findViewById(R.id.register_account_email);
		email.setText(EMAIL);
		// Giving focus to the email field and then moving it to the password field is what starts
		// the address check whose result icon is awaited below.
		email.requestFocus();
		reg.findViewById(R.id.register_account_password).requestFocus();
		ImageView free = reg.findViewById(R.id.is_allow_register);
		waitFor(() -> free.getVisibility() == View.VISIBLE);
		assertEquals(R.drawable.re1, shadowOf(free.getDrawable()).getCreatedFromResId());
		type(reg, R.id.register_account_password, "secret1");
		reg.findViewById(R.id.register_account_create_img).performClick();
		waitFor(reg::isFinishing);
		// Delivers the register screen's result to the login screen's onActivityResult, as the
		// system would once the register screen finishes.
		shadowOf(login).receiveResult(toRegister, shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
		assertEquals(EMAIL, ((TextView) login.findViewById(R.id.login_username_et)).getText().toString());

		login.findViewById(R.id.login_layout_login_img).performClick();
		Intent main = waitForStart();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(EMAIL, Setting.USERNAME);
		DatabaseRobot db = new DatabaseRobot(telriRioDatabase.getInstance());
		Category cat = db.getCategories(Setting.USER_ID).get(0);
		assertEquals("默认分类", cat.name);
		assertEquals(Setting.DEFAULT_CATEGORY_ID, cat.cat_id);
		Activity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		// The main screen shows the part of EMAIL before the @.
		assertEquals("amy", ((TextView) home.findViewById(R.id.user_name_tv)).getText().toString());
	}

	@Test
	public void wrongPasswordIsRefusedAndEmptyNameShowsItsMessage() throws Exception {
		register(EMAIL, "secret1");
		LoginActivity login = openLogin();
		// With both fields empty, the refusal is a toast shown at once, so there is no wait.
		login.findViewById(R.id.login_layout_login_img).performClick();
		assertEquals("用户名不能为空,你懂的", ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_username_et, EMAIL);
		type(login, R.id.login_layout_password_et, "wrong");
		login.findViewById(R.id.login_layout_login_img).performClick();
		// The wrong-password answer comes from the server, hence the wait.
		waitForToast("用户名或密码输错啦，>_<");
		assertNull(nextStarted());
	}

	@Test
	public void offlineLoginAfterAnOnlineOneWorksWithTheServerStopped() throws Exception {
		register(EMAIL, "secret1");
		assertEquals(MainActivity.class.getName(), logIn(openLogin(), EMAIL, "secret1").getComponent().getClassName());
		server.stop();
		LoginActivity login = openLogin();
		type(login, R.id.login_username_et, EMAIL);
		// With the server stopped, a wrong password gets the offline error message, and the right
		// one then opens the main screen.
		type(login, R.id.login_layout_password_et, "nope");
		login.findViewById(R.id.login_layout_login_img).performClick();
		waitForToast("离线模式，您输入的信息有误！");
		assertEquals(MainActivity.class.getName(), logIn(login, EMAIL, "secret1").getComponent().getClassName());
		waitForToast("离线模式，登录成功！");
		start();
		// For a remembered account, answering the start's alert with its negative button leads to
		// the main screen.
		SignedIn.waitForAlert().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals(MainActivity.class.getName(), waitForStart().getComponent().getClassName());
		assertEquals("the next start keeps the account", EMAIL, Setting.USERNAME);
	}

	@Test
	public void droppedLoginReplyLetsTheKnownPasswordInOfflineAndAnErrorPageSaysSo() throws Exception {
		register(EMAIL, "secret1");
		logIn(openLogin(), EMAIL, "secret1");
		server.stop();
		// This stub answers prelogin.xml with a token in a chunked 200 reply and closes every
		// exchange, so other requests see the connection end without a response.
		HttpServer dropping = SignedIn.serverAnswering(x -> {
			if (x.getRequestURI().getPath().endsWith("prelogin.xml")) {
				x.sendResponseHeaders(200, 0);
				x.getResponseBody().write("token".getBytes());
			}
			x.close(); // the login gets no reply
		});
		try {
			// Even with no login reply, the known password opens the main screen.
			assertEquals(MainActivity.class.getName(), logIn(openLogin(), EMAIL, "secret1").getComponent().getClassName());
		} finally {
			dropping.stop(0);
		}
		// Every request now gets the error page, which brings the cannot-reach-server toast
		// instead of an offline login.
		HttpServer failing = SignedIn.serverAnswering(SignedIn::errorPage);
		try {
			LoginActivity login = openLogin();
			type(login, R.id.login_username_et, EMAIL);
			type(login, R.id.login_layout_password_et, "secret1");
			login.findViewById(R.id.login_layout_login_img).performClick();
			waitForToast("暂时连不上服务器，请稍后再试！");
			assertNull(nextStarted());
		} finally {
			failing.stop(0);
		}
	}

	private static void touchUp(View v) {
		long t = SystemClock.uptimeMillis();
		// The reset button is driven by a lone ACTION_UP at (1,1) rather than by performClick.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	@Test
	public void resetPasswordForAKnownAndAnUnknownAddress() throws Exception {
		register(EMAIL, "secret1");
		LoginActivity login = openLogin();
		type(login, R.id.login_username_et, EMAIL);
		login.findViewById(R.id.login_layout_resetPasswd_tv).performClick();
		Activity reset = Robolectric.buildActivity(ResetPWActivity.class, nextStarted()).setup().get();
		EditText email = reset.findViewById(R.id.reset_password_email_et);
		assertEquals(EMAIL, email.getText().toString());
		touchUp(reset.findViewById(R.id.reset_password_ok_img));
		assertNull(ShadowToast.getTextOfLatestToast()); // the screen is free while the server answers
		waitForToast("请登录邮箱获取密码^_^");
		type(login, R.id.login_layout_password_et, "secret1");
		login.findViewById(R.id.login_layout_login_img).performClick();
		// After the reset the old password is refused, which shows that the reset reached the
		// account.
		waitForToast("用户名或密码输错啦，>_<");
		email.setText("amy.example.com");
		touchUp(reset.findViewById(R.id.reset_password_ok_img));
		// The format check runs before any request, so its toast is already there.
		assertEquals("邮件格式不正确哦 >_<", ShadowToast.getTextOfLatestToast());
		email.setText("bob@example.com");
		touchUp(reset.findViewById(R.id.reset_password_ok_img));
		// The server is what refuses an unregistered address, so this toast is waited for.
		waitForToast("该邮箱未注册");
	}

	@Test
	public void secondStartLogsInAutomaticallyUntilTheServerRejects() throws Exception {
		register(EMAIL, "secret1");
		start();
		// On this first start nobody has logged in yet, and the alert's negative button leads to
		// NavGroupAct.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals(NavGroupAct.class.getName(), waitForStart().getComponent().getClassName());
		logIn(openLogin(), EMAIL, "secret1");

		// Clearing the session key lets the test see that the next start fetches a new one.
		Setting.SKEY = "";
		start();
		assertEquals(MainActivity.class.getName(), waitForStart().getComponent().getClassName());
		assertTrue(Setting.SKEY.length() > 0);
		// The new key is also stored in the app's preferences under session_key.
		assertEquals(Setting.SKEY, telriRioApplication.iPref.getString("session_key", ""));

		// Resetting the password on the server makes the saved credentials fail, so the next start
		// falls back to the login screen.
		new Agent().forgetPassword(EMAIL);
		start();
		assertEquals(LoginActivity.class.getName(), waitForStart().getComponent().getClassName());
	}

	@Test
	public void shortcutAnswerKeepsTheScreenFreeWhileTheServerIsSlowAndItsErrorPageOpensLogin() throws Exception {
		register(EMAIL, "secret1");
		logIn(openLogin(), EMAIL, "secret1");
		server.stop();
		CompletableFuture<Void> late = new CompletableFuture<>();
		// Every request blocks until late completes, then gets the error page.
		HttpServer slow = SignedIn.serverAnswering(x -> {
			late.join();
			SignedIn.errorPage(x);
		});
		try {
			start();
			SignedIn.waitForAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle(); // the dialog hands the click on
			assertNull(nextStarted()); // the start still waits on the server
			// Releasing the server lets the error page through, and that page opens the login
			// screen.
			late.complete(null);
			assertEquals(LoginActivity.class.getName(), waitForStart().getComponent().getClassName());
		} finally {
			// Completing a second time changes nothing after a normal run, but if an assertion
			// failed it still releases any blocked handler threads before the stub stops.
			late.complete(null);
			slow.stop(0);
		}
	}
}
