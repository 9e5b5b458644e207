/*
 * Opens a saved note that is not plain text in the note screen and follows its share popup to two
 * outside apps. openNote resets the phone, installs the database, saves note 7 and opens it. It
 * also patches the WebView so that capturing the page gives a picture. One test signs in for the
 * micro-blog share and checks the compose screen. The other test shows an alert while the chat app
 * is missing, and an image share intent once it is present. Outside apps are faked only by
 * registering their package names with the shadow package manager.
 */
package com.tallenex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.Picture;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tallenex.data.Note;
import com.tallenex.database.DatabaseRobot;
import com.tallenex.host.Phone;
import com.tallenex.keep.AccessTokenKeeper;
import com.tallenex.utils.Setting;
import com.telririo.database.telriRioDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ShareNoteTest {
	/**
	 * The Robolectric application; the test reads its package manager and popup windows through
	 * shadows.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private MyNoteActivity noteScreen;

	@Before
	public void openNote() throws Exception {
		Phone.reset();
		Phone.installDatabase(app);
		Note note = new Note();
		note.note_id = 7;
		note.type = 2;
		note.title = "周末计划";
		note.description = "去公园散步";
		note.content = "<p>去公园散步</p>";
		note.create_time = note.update_time = new Date();
		new DatabaseRobot(telriRioDatabase.getInstance()).save(note);
		// as MainActivity opens a note that is not plain text
		Intent open = MyNoteActivity.createIntent(note).putExtra(Setting.EXTRA_SOURCE, Setting.FROM_DB)
				.putExtra("name", note.title).putExtra("info", note.description).putExtra("list_come", true);
		// visible() comes after setup, so the views sit in a shown window before the share popup
		// opens from them.
		noteScreen = Robolectric.buildActivity(MyNoteActivity.class, open).setup().visible().get();
		pageDrawsOnCapture(noteScreen.findViewById(R.id.note_info_textbody));
	}

	/** Robolectric's WebView captures nothing (null): let it give a page as a phone's does. */
	private static void pageDrawsOnCapture(WebView web) {
		// Swaps the WebView's private provider for a dynamic proxy over the same interfaces. Every
		// call except capturePicture goes to the real provider, and capturePicture returns a
		// 320x240 white picture. The field name is internal to the platform.
		Object provider = ReflectionHelpers.getField(web, "mProvider");
		ReflectionHelpers.setField(web, "mProvider", Proxy.newProxyInstance(provider.getClass().getClassLoader(),
				provider.getClass().getInterfaces(), (p, m, args) -> {
					if (!m.getName().equals("capturePicture")) {
						// Forwards the call with its original arguments; an exception from the
						// provider arrives wrapped in InvocationTargetException.
						return m.invoke(provider, args);
					}
					Picture page = new Picture();
					page.beginRecording(320, 240).drawColor(Color.WHITE);
					page.endRecording();
					return page;
				}));
	}

	/**
	 * Registers a bare PackageInfo, so the package counts as installed although nothing in it can
	 * run.
	 */
	private void installApp(String pkg) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	private void share(int option) {
		noteScreen.findViewById(R.id.share_btn).performClick();
		// The application's latest popup window is the share menu just opened; option is the id of
		// one of its rows.
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		popup.getContentView().findViewById(option).performClick();
	}

	@Test
	public void weiboSignInOpensTheComposeScreenWithTitleAndPicture() throws Exception {
		installApp("com.sina.weibo");
		share(R.id.share_layout_1);
		// The sign-in must be started in the installed package, as the next assertion checks.
		ShadowActivity.IntentForResult signIn = shadowOf(noteScreen).getNextStartedActivityForResult();
		assertEquals("com.sina.weibo", signIn.intent.getComponent().getPackageName());
		// Fakes the sign-in reply, after which AccessTokenKeeper must hold the token.
		shadowOf(noteScreen).receiveResult(signIn.intent, Activity.RESULT_OK,
				new Intent().putExtra("access_token", "tok-1").putExtra("expires_in", "86400"));
		assertEquals("tok-1", AccessTokenKeeper.readAccessToken(app).getToken());

		// The compose screen starts later, so the test waits for its intent and builds the screen
		// from it.
		ShareActivity compose = Robolectric.buildActivity(ShareActivity.class, SignedIn.waitForStart()).setup().get();
		String text = ((EditText) compose.findViewById(R.id.weibosdk_etEdit)).getText().toString();
		// The text is the title, a space and the description, 10 characters in all, so the counter
		// must read 140 - 10 = 130.
		assertEquals("周末计划 去公园散步", text);
		assertEquals(String.valueOf(140 - text.length()),
				((TextView) compose.findViewById(R.id.weibosdk_tv_text_limit)).getText().toString());
		assertEquals(View.VISIBLE, compose.findViewById(R.id.weibosdk_flPic).getVisibility());
		assertNotNull(((ImageView) compose.findViewById(R.id.weibosdk_ivImage)).getDrawable());
	}

	@Test
	public void weChatShareAsksForWeChatThenSendsTheNoteAsAnImage() throws Exception {
		// Without the chat package installed, sharing ends in an alert whose title says the app is
		// missing.
		share(R.id.share_layout_2);
		SignedIn.waitForAlert();
		assertEquals("该设备还没有安装微信", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		installApp("com.tencent.mm");
		share(R.id.share_layout_2);
		Intent toWeChat = SignedIn.waitForStart();
		assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
		// Scene 0, an imagePath equal to Setting.SHARE_IMG_PATH, a non-empty thumbnail and a
		// transaction starting with "img": the note goes out as an image.
		assertEquals(0, toWeChat.getIntExtra("scene", -1));
		assertEquals(Setting.SHARE_IMG_PATH, toWeChat.getStringExtra("imagePath"));
		assertTrue(toWeChat.getByteArrayExtra("thumbData").length > 0);
		assertTrue(toWeChat.getStringExtra("transaction").startsWith("img"));
	}
}
