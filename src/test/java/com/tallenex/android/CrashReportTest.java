/*
 * Tests that an uncaught exception on a worker thread is written to the "Exception" shared
 * preferences under "result" and passed on to the default handler that was already installed. The
 * report is mailed later, once the network is active and the application starts again. Each test
 * begins from Phone.reset() with Robolectric's connectivity shadow reporting no active default
 * network, so a crash cannot be sent at once. The tests then turn the network on and call the
 * application's onCreate to act as the next start. The SignedIn.Server rule receives the mail, and
 * each message appears as a numbered .eml file under its data directory.
 */
package com.tallenex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.tallenex.host.Phone;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import javax.mail.Session;
import javax.mail.internet.MimeMessage;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
	@Rule
	public final SignedIn.Server server = new SignedIn.Server();
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Same preferences the crash handler writes. Reads default to "", so a missing key and a
	 * cleared report look alike, and the first test waits on exactly that.
	 */
	private final SharedPreferences kept = app.getSharedPreferences("Exception", Context.MODE_PRIVATE);
	private ShadowConnectivityManager network;

	/** A fresh phone without network. */
	@Before
	public void setUp() {
		Phone.reset();
		network = shadowOf(app.getSystemService(ConnectivityManager.class));
		// With no active network the handler has to keep the report instead of mailing it straight
		// away.
		network.setDefaultNetworkActive(false);
	}

	@Test
	public void crashWithoutNetworkIsKeptThenMailedWhenTheNetworkIsBack() throws Exception {
		Throwable[] system = new Throwable[1];
		// Installed before CrashHandler.init so that init picks it up as the previous handler. The
		// one-element array lets the lambda hand back the throwable it was given.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> system[0] = e); // the phone's own handler
		CrashHandler.getInstance().init(app);
		crash("同步时出错");
		assertTrue(kept.getString("result", "").contains("同步时出错"));
		assertTrue("the phone's handler ends the process", system[0] instanceof IllegalStateException);

		network.setDefaultNetworkActive(true);
		((telriRioApplication) app).onCreate(); // the next start
		File mail = new File(server.data, "mail/1.eml");
		// The kept text is emptied only after the mail has gone out, so once this wait ends the
		// .eml file can be read.
		SignedIn.waitFor(() -> kept.getString("result", "").isEmpty());
		try (InputStream in = new FileInputStream(mail)) {
			MimeMessage report = new MimeMessage(Session.getInstance(new Properties()), in);
			assertEquals("Android微笔记1.0错误报告", report.getSubject());
			assertEquals("log.reply@reports.example", report.getAllRecipients()[0].toString());
			String body = (String) report.getContent();
			assertTrue(body.contains("设备信息") && body.contains("java.lang.IllegalStateException: 同步时出错"));
		}
	}

	/**
	 * Throwing on a fresh thread sends the exception to the default uncaught handler. join()
	 * ensures that handler has finished before the caller reads the preferences.
	 */
	private static void crash(String message) throws InterruptedException {
		Thread worker = new Thread(() -> {
			throw new IllegalStateException(message);
		});
		worker.start();
		worker.join();
	}

	@Test
	public void keptReportOutlivesAStartWithoutNetworkAFailedMailAndASecondCrash() throws Exception {
		crash("第一次");
		CrashHandler.result = null; // a new process: no crash yet
		// The network is still inactive here, so this call must leave the kept report untouched.
		telriRioApplication.crashHandler.sendoldPreviousReportsToServer();
		assertTrue(kept.getString("result", "").contains("第一次"));
		// The second crash must be appended to the kept text, not replace it, as the next
		// assertion checks for both messages.
		crash("第二次");
		assertTrue(kept.getString("result", "").contains("第二次") && kept.getString("result", "").contains("第一次"));

		server.stop(); // the mail server is away
		network.setDefaultNetworkActive(true);
		CrashHandler.result = null;
		((telriRioApplication) app).onCreate();
		// A SendMail log entry shows that sending was attempted. Because the server is stopped,
		// both crashes must still be kept afterwards.
		SignedIn.waitFor(() -> !ShadowLog.getLogsForTag("SendMail").isEmpty());
		assertTrue(kept.getString("result", "").contains("第二次") && kept.getString("result", "").contains("第一次"));
	}
}
