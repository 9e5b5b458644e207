/*
 * Covers the More screen: the update check against version.xml, downloads of recommended apps, and
 * the About and guide screens. The update check depends on DownloadService. openMore creates,
 * starts and binds that service through the application shadow before building the activity, then
 * optionally waits until the binder reports isCancelled. Downloads are verified two ways: the
 * bytes written under Phone.STORAGE must equal the bytes the server served, and an install intent
 * must be started afterwards. Because the server is shared by the whole class, setUp deletes
 * version.xml from its data directory so one test's version does not reach the next.
 */
package com.tallenex.android;

import static com.tallenex.android.SignedIn.waitForAlert;
import static com.tallenex.android.SignedIn.waitForStart;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.tallenex.android.functionnav.NavGroupAct;
import com.tallenex.host.Phone;
import com.tallenex.services.DownloadService;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MoreTest {
	/**
	 * One server for every test in the class, which is why setUp has to remove version.xml itself.
	 */
	@ClassRule
	public static final SignedIn.Server server = new SignedIn.Server();
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		Phone.reset();
		new File(server.data, "version.xml").delete();
	}

	/** Opens More as the system would: DownloadService running and bound, its version check done. */
	private MoreActivity openMore() throws Exception {
		return openMore(true);
	}

	/**
	 * With checked false the activity is returned without waiting for the service, so a caller can
	 * test a check whose answer was not a version.
	 */
	private MoreActivity openMore(boolean checked) throws Exception {
		Intent intent = new Intent(app, DownloadService.class);
		DownloadService service = Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1).get();
		DownloadService.DownloadBinder binder = (DownloadService.DownloadBinder) service.onBind(intent);
		// Registering the binder makes MoreActivity's bindService connect to this service
		// instance.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class), binder);
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		if (checked) {
			// Waiting here keeps the button press in the test from racing the service's own check.
			SignedIn.waitFor(binder::isCancelled);
		}
		return more;
	}

	private static void checkSaysTheServerIsAway(MoreActivity more) throws InterruptedException {
		// Cleared first so that a toast with the same text from an earlier check cannot end the
		// wait.
		ShadowToast.reset();
		more.findViewById(R.id.checkupload_btn).performClick();
		// Both conditions are required: the failure toast is shown and the progress dialog has
		// been dismissed.
		SignedIn.waitFor(() -> "暂时连不上服务器，请稍后再试！".equals(ShadowToast.getTextOfLatestToast())
				&& !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void newerVersionIsOfferedAndDownloadsToThePhone() throws Exception {
		// serve returns the bytes it stored, which are compared at the end with the downloaded
		// file.
		byte[] apk = server.serve("download/android/telririo2.apk", "微笔记 2.0 apk ".repeat(4000));
		// The url ends in the path served just above, so the download reaches that file.
		server.serve("version.xml", "<versionInfo><versionCode>2</versionCode>"
				+ "<url>http://downloads.example/download/android/telririo2.apk</url><description>新增微信分享</description></versionInfo>");
		MoreActivity more = openMore();
		more.findViewById(R.id.checkupload_btn).performClick();
		AlertDialog offer = waitForAlert();
		assertEquals("发现新的版本可更新", shadowOf(offer).getTitle().toString());
		assertEquals("新增微信分享", shadowOf(offer).getMessage().toString());
		// The positive button starts the download. waitForStart then returns the install intent
		// once the file has been written.
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent install = waitForStart();
		File file = new File(Phone.STORAGE, "微笔记.apk");
		assertEquals(Uri.fromFile(file), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		file.delete();
	}

	@Test
	public void sameVersionIsTheLatest() throws Exception {
		MoreActivity more = openMore();
		more.findViewById(R.id.checkupload_btn).performClick();
		SignedIn.waitFor(() -> "您当前已经是最新版本！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void checkWithoutAnAnswerOrBeforeTheServiceIsBoundSaysTheServerIsAway() throws Exception {
		// Built without openMore, so no service is bound when the check button is pressed.
		checkSaysTheServerIsAway(Robolectric.buildActivity(MoreActivity.class).setup().get()); // not bound yet
		// A body that is not version XML makes the service's own check end without a version.
		server.serve("version.xml", "维护中");
		checkSaysTheServerIsAway(openMore(false)); // the service's check got no version
	}

	@Test
	public void appFromTheListDownloads() throws Exception {
		byte[] apk = server.serve("download/android/enterprise.apk", "enterprise apk");
		// Row 0 is the app whose apk was served just above. The dialog title names the app being
		// asked about.
		assertEquals("是否下载【微部落】", downloadApp(0));
		Intent install = waitForStart();
		File file = new File(Phone.STORAGE, "微部落.apk");
		assertEquals(Uri.fromFile(file), install.getData());
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		// Notification id 2 carries the finished-download ticker for this app.
		assertEquals("【微部落】下载完毕", shadowOf(nm).getNotification(2).tickerText.toString());
		file.delete();
	}

	@Test
	public void appMissingOnTheServerTakesDownItsDownloadNoticeAndSaysSo() throws Exception {
		// Row 1's apk is never served, so its download fails. The wait requires every notification
		// to be cancelled, and then the failure toast must be shown.
		assertEquals("是否下载【手迹Pro】", downloadApp(1));
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		SignedIn.waitFor(() -> shadowOf(nm).size() == 0);
		assertEquals("【手迹Pro】下载失败", ShadowToast.getTextOfLatestToast());
	}

	/** Picks row in More's recommended apps and answers 下载 (the download starts); returns what the dialog asked. */
	private String downloadApp(int row) throws Exception {
		// Each started activity is built by hand from the intent its caller started, because
		// Robolectric does not launch it.
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(R.id.apps_btn).performClick();
		AppsAct apps = Robolectric.buildActivity(AppsAct.class, waitForStart()).setup().get();
		ListView list = apps.findViewById(R.id.list);
		// performItemClick needs a real row view, so one is made from the adapter for the same
		// position.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		AlertDialog ask = waitForAlert();
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets posted work run after the answer, so the download has begun before the caller's
		// assertions.
		SignedIn.idle();
		return shadowOf(ask).getTitle().toString();
	}

	@Test
	public void aboutShowsTheVersionAndTheGuideHasFivePages() throws Exception {
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(R.id.about_us_btn).performClick();
		// The About screen shows the version name, built from the intent More started.
		AboutUsAct about = Robolectric.buildActivity(AboutUsAct.class, waitForStart()).setup().get();
		assertEquals("微笔记1.0", ((TextView) about.findViewById(R.id.versionName)).getText().toString());
		more.findViewById(R.id.to_functionnav_btn).performClick();
		NavGroupAct guide = Robolectric.buildActivity(NavGroupAct.class, waitForStart()).setup().get();
		// The guide's flipper must hold exactly five pages.
		assertEquals(5, ((ViewFlipper) guide.findViewById(R.id.vPager)).getChildCount());
	}
}
