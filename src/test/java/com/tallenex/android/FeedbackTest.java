/*
 * Drives the feedback screen with an empty submission and then a filled one, against the
 * SignedIn.Server rule. An empty text only shows a toast and leaves the screen open. A filled text
 * with a phone number finishes the screen, and the server stores the posted fields as
 * feedback/1.txt. In that file the content carries the app name and version as a prefix, and the
 * email comes from the "username" preference.
 */
package com.tallenex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.tallenex.host.Phone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
	@Rule
	public final SignedIn.Server server = new SignedIn.Server();

	@Test
	public void emptyFeedbackIsRefusedAndSentFeedbackIsKeptOnTheServer() throws Exception {
		Phone.reset();
		// The stored username is what the screen sends as the email field, which the final
		// assertion checks.
		telriRioApplication.iPref.edit().putString("username", "dora@example.com").commit();
		FeedbakAdviceActivity screen = Robolectric.buildActivity(FeedbakAdviceActivity.class).setup().get();
		screen.findViewById(R.id.feedback_information_commit_btn).performClick();
		assertEquals("请提交有意义的信息啦:(", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());

		((EditText) screen.findViewById(R.id.feedback_information_edit)).setText("希望支持语音搜索");
		((EditText) screen.findViewById(R.id.feedback_information_phonenum_et)).setText("13800000000");
		screen.findViewById(R.id.feedback_information_commit_btn).performClick();
		// Sending happens off the main thread, so the test polls until the screen finishes before
		// it reads the last toast.
		SignedIn.waitFor(screen::isFinishing);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("谢谢您宝贵的建议"));
		String kept = new String(Files.readAllBytes(new File(server.data, "feedback/1.txt").toPath()), "UTF-8");
		assertTrue(kept, kept.contains("content=来之【微笔记】android版-->1.0希望支持语音搜索"));
		assertTrue(kept, kept.contains("email=dora@example.com") && kept.contains("tel=13800000000"));
	}
}
