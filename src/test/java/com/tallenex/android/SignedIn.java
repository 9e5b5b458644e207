/*
 * Shared help for the screen tests. Server is a JUnit rule that runs the notes server on a new
 * temporary folder and stops it afterwards, and serverAnswering and errorPage put a plain HTTP
 * server in its place. waitFor and the helpers built on it idle the main looper until a condition
 * holds, while nextStarted and waitForStart take started intents off the application's queue. as
 * and logIn register and log in through the app's own Agent, then write the user, session,
 * preferences and Setting fields that screens read. They must therefore run after the phone is
 * reset and before a screen is built.
 */
package com.tallenex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.tallenex.data.LoginInfo;
import com.tallenex.database.DatabaseRobot;
import com.tallenex.host.Phone;
import com.tallenex.network.Agent;
import com.tallenex.network.Response;
import com.tallenex.utils.InfoConstants;
import com.tallenex.utils.MD5Util;
import com.tallenex.utils.Setting;
import com.tallenex.utils.SharedPreUtils;
import com.tallenex.utils.asyncimg.initUtils;
import com.telririo.database.telriRioDatabase;

import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.w3c.dom.Element;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * Test help: the notes server, waiting on the main looper, and a user registered on the server and logged
 * in as LoginActivity does.
 */
public final class SignedIn {
	private SignedIn() {
	}

	/** The notes server on a fresh data folder, around each test (@Rule) or around a class's tests (@ClassRule). */
	public static final class Server implements TestRule {
		/**
		 * Set anew on each evaluate; it is public so tests can reach the server's files.
		 */
		public File data;
		/**
		 * Set only once a statement starts running; calling stop before that throws
		 * NullPointerException.
		 */
		private Process process;

		@Override
		public Statement apply(Statement base, Description description) {
			return new Statement() {
				@Override
				public void evaluate() throws Throwable {
					// A new temporary folder every time, so one test never sees another test's
					// data.
					data = Files.createTempDirectory("notes-server").toFile();
					process = Phone.startServer(data);
					try {
						base.evaluate();
					} finally {
						stop();
					}
				}
			};
		}

		/** Puts a file on the server's data folder; returns its bytes. */
		public byte[] serve(String path, String text) throws Exception {
			// The path is relative to the data folder; missing parent folders are created, and an
			// existing file is overwritten.
			File f = new File(data, path);
			f.getParentFile().mkdirs();
			byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
			Files.write(f.toPath(), bytes);
			return bytes;
		}

		public void stop() throws InterruptedException {
			// Waits for the process to exit after destroy, so it is gone before the next test
			// starts another.
			process.destroy();
			process.waitFor();
		}
	}

	/** In place of the stopped notes server: a server on the app's address answering every call with handler. */
	public static HttpServer serverAnswering(HttpHandler handler) throws IOException {
		// Binds the address in the notes.ip system property, or the loopback address when it is
		// unset, on port 80; a backlog of 0 means the system default. Binding throws IOException
		// while another server holds the port.
		HttpServer s = HttpServer.create(new InetSocketAddress(System.getProperty("notes.ip", InetAddress.getLoopbackAddress().getHostAddress()), 80), 0);
		s.createContext("/", handler);
		s.start();
		return s;
	}

	/** Answers with an error page that is not the server's XML. */
	public static void errorPage(HttpExchange x) throws IOException {
		// Length -1 sends the 503 with no body, and close ends the exchange.
		x.sendResponseHeaders(503, -1);
		x.close();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until done holds (15 s at most); done is asked once a round, so it may take things. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		boolean ok;
		// Each round checks first, then sleeps 50 ms and idles, for at most 300 rounds: about 15 s
		// plus the time spent in done and idle. A condition that is already true costs no sleep.
		for (int i = 0; !(ok = done.getAsBoolean()) && i < 300; i++) {
			Thread.sleep(50);
			idle();
		}
		// ok holds the last check, so success on the final round still passes.
		assertTrue("timed out", ok);
	}

	/** Waits for an alert that is not a progress dialog and returns it. */
	public static AlertDialog waitForAlert() throws InterruptedException {
		// ProgressDialog extends AlertDialog, so it is excluded here to wait for a real alert.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	public static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Waits for the next started activity and returns its intent, taken off the queue. */
	public static Intent waitForStart() throws InterruptedException {
		// A one-slot array lets the lambda keep the intent it took; nextStarted removes it from
		// the queue, so a second call would not see it.
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = nextStarted()) != null);
		return next[0];
	}

	/** Puts the shipped database in place as the launcher does, unless this phone has one. */
	public static void installDatabase() throws Exception {
		// Skipped when the database file already exists, so a database that is in use is kept.
		if (!new File(Setting.DB_DIR_PATH + Setting.DB_NAME).exists()) {
			Phone.installDatabase(RuntimeEnvironment.getApplication());
		}
	}

	/** The loginInfo of a fresh login on the server. */
	public static LoginInfo login(String email, String password) throws Exception {
		Agent agent = telriRioApplication.getInstance().agent;
		// The same new uuid goes to both prelogin and login.
		String uuid = UUID.randomUUID().toString();
		// The prelogin reply, with line breaks removed, is the token; the password is sent as
		// MD5(token + "-" + MD5(password)), so the plain password is not sent.
		String token = agent.prelogin(uuid).asString().replace("\n", "");
		Response res = agent.login(email, MD5Util.encrypt(token + "-" + MD5Util.encrypt(password)), uuid);
		// Reads the first loginInfo element of the reply; if the reply has none, item(0) gives
		// null.
		return LoginInfo.create((Element) res.asDocument().getElementsByTagName("loginInfo").item(0));
	}

	/** Registers as RegisterActivity does, then logs in as logIn does. */
	public static void as(String email, String password) throws Exception {
		// Fails the test unless the register reply contains <code>1</code>.
		assertTrue(telriRioApplication.getInstance().agent.registerNewUser(email, email, password).asString().contains("<code>1</code>"));
		logIn(email, password);
	}

	/** Logs in on this phone (its database installed if missing), keeps the session, user and settings as LoginActivity does. */
	public static void logIn(String email, String password) throws Exception {
		installDatabase();
		LoginInfo reg = login(email, password);
		// Fails unless the login result code is 1.
		assertEquals(1, reg.result.code);
		// Stored in this order: the user row, the agent's session, the preferences, the static
		// Setting fields, the saved account, and then the default category, which is initialised
		// after Setting is filled in.
		new DatabaseRobot(telriRioDatabase.getInstance()).getDB().replace(reg.user, reg.user.password);
		telriRioApplication.getInstance().agent.setSession(reg.user.user_id, reg.skey);
		telriRioApplication.iPref.edit().putBoolean("logined", true).putString("username", reg.user.login)
				.putString("password", reg.user.password).putInt("userId", reg.user.user_id).putBoolean("isLog", true).commit();
		Setting.USER_ID = reg.user.user_id;
		Setting.USERNAME = reg.user.login;
		Setting.PASSWORD = reg.user.password;
		Setting.SKEY = reg.skey;
		Setting.USERICON = reg.user.picture;
		Setting.DEFAULT_CATEGORY_ID = reg.user.default_category_id;
		SharedPreUtils.setSharePre(RuntimeEnvironment.getApplication(), "account_record", reg.user.login, reg.user.password);
		new initUtils(RuntimeEnvironment.getApplication()).initDefaultCategory();
		InfoConstants.LoginState = true;
	}
}
