/*
 * Drives the app from its launcher activity through the screens it opens, capturing each one.
 * start resets the phone, starts the notes server and loops. In each pass, open builds and shows
 * an activity, and follow swipes through its pages, presses the scripted view and waits for the
 * next started intent, answering dialogs on the way. show prints the visible texts and draws the
 * view tree to a numbered PNG. settle sleeps and then drains the main looper, which lets
 * background threads' posts reach the screen between steps.
 */
package com.tallenex.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.tallenex.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The start: the app as a phone runs it, with Robolectric as the host. The notes server replacement
 * runs, the application comes from the manifest, the launcher activity starts, then each screen it
 * opens in turn; each screen is printed with its visible texts and drawn to target/screens/NN-name.png.
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	private static final File SCREENS = new File("target/screens");
	/** Scripted user steps: the view the user presses on a screen once its pages are seen. */
	private static final Map<String, Integer> PRESS = Map.of("NavGroupAct", R.id.go_btn,
			"MainActivity", R.id.add_note_btn);
	private int shots;

	@Test
	public void start() throws Exception {
		Phone.reset();
		SCREENS.mkdirs();
		Process server = Phone.startServer();
		try {
			String pkg = RuntimeEnvironment.getApplication().getPackageName();
			Intent next = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setClassName(pkg, pkg + ".telriRioInitiate");
			// The walk covers at most ten screens and also ends when follow finds nothing started.
			for (int i = 0; i < 10 && next != null; i++) {
				Activity activity = open(next);
				next = follow(activity);
			}
		} finally {
			server.destroy();
		}
	}

	/** Starts one activity as the system would and shows it. */
	private Activity open(Intent intent) throws Exception {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(cls, intent).setup().visible().get();
		settle();
		show(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
		return activity;
	}

	/** Lets the screen run on (timers, server calls); answers a dialog as a user would; returns the next screen. */
	private Intent follow(Activity activity) throws Exception {
		String name = activity.getClass().getSimpleName();
		ViewAnimator pager = swipePages(activity, name);
		Integer press = PRESS.get(name);
		View view = press == null ? null : activity.findViewById(press);
		// The scripted view may live in the current page's own view tree rather than in the
		// activity's window, so that tree is searched too.
		if (view == null && press != null && pager != null) { // a page hosted as its own window
			view = pager.getCurrentView().findViewById(press);
		}
		if (view != null && view.isShown()) {
			view.performClick();
			settle();
			// The latest popup may belong to an earlier screen, so only one that is still showing
			// is captured.
			PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			if (popup != null && popup.isShowing()) {
				show(name + "-popup", popup.getContentView().getRootView());
			}
		}
		// Polls up to ten rounds, each settling for about 1.6 s, for a started activity; an intent
		// without a component does not count.
		for (int i = 0; i < 10; i++) {
			Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (started != null && started.getComponent() != null) {
				return started;
			}
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				show(name + "-dialog", dialog.getWindow().getDecorView());
				// button1 is the positive button, and a dialog without it ends the walk.
				View ok = dialog.findViewById(android.R.id.button1);
				if (ok == null) {
					return null;
				}
				ok.performClick();
			}
			settle();
		}
		return null;
	}

	/** Swipes right to left through a paged screen (a ViewAnimator), showing each page. */
	private ViewAnimator swipePages(Activity activity, String name) throws Exception {
		ViewAnimator pager = find(activity.getWindow().getDecorView(), ViewAnimator.class);
		// Starts at page index 1 because open has already shown the first page; each gesture
		// should advance exactly one page.
		for (int page = 1; pager != null && page < pager.getChildCount(); page++) {
			View root = activity.getWindow().getDecorView();
			float y = root.getHeight() / 2f;
			long t = SystemClock.uptimeMillis();
			float[] xs = { root.getWidth() * 0.8f, root.getWidth() * 0.5f, root.getWidth() * 0.2f };
			for (int i = 0; i <= xs.length; i++) {
				// Three x positions make four events: DOWN at 80% of the width, MOVE to 50% and
				// then 20%, and UP at 20%, 30 ms apart.
				int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
				MotionEvent ev = MotionEvent.obtain(t, t + 30 * i, action, xs[Math.min(i, xs.length - 1)], y, 0);
				activity.dispatchTouchEvent(ev);
				ev.recycle();
			}
			settle();
			// If a swipe did not advance the pager, the remaining pages are not attempted.
			if (pager.getDisplayedChild() != page) {
				break;
			}
			show(name + "-page" + (page + 1), root);
		}
		return pager;
	}

	/**
	 * Searches depth-first and returns the first match, checking each view before its children.
	 */
	private static <T> T find(View v, Class<T> cls) {
		if (cls.isInstance(v)) {
			return cls.cast(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(((ViewGroup) v).getChildAt(i), cls);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static void settle() throws InterruptedException {
		// Four rounds of a 400 ms sleep plus an idle, so threads that post back to the main looper
		// have time to land.
		for (int i = 0; i < 4; i++) {
			Thread.sleep(400);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private void show(String name, View root) throws Exception {
		List<String> texts = new ArrayList<>();
		collect(root, texts);
		System.out.println("SCREEN " + name + ": " + texts);
		// A view that has not been laid out is printed but not drawn, and it does not use up a
		// file number.
		if (root.getWidth() > 0 && root.getHeight() > 0) {
			Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bmp));
			try (FileOutputStream out = new FileOutputStream(new File(SCREENS, String.format("%02d-%s.png", ++shots, name)))) {
				bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
	}

	private static void collect(View v, List<String> texts) {
		// A hidden view skips its whole subtree, which matches what isShown reports for its
		// children.
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			texts.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), texts);
			}
		}
	}
}
