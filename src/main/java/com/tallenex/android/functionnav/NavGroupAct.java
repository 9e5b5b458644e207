/*
 * Guide screen built as an ActivityGroup. Each page is its own activity, started through the local
 * activity manager, and its decor view becomes one child of a ViewFlipper. Horizontal flings move
 * between the pages, and a row of radio-button dots marks the page on screen.
 */
package com.tallenex.android.functionnav;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.ViewFlipper;

import com.tallenex.android.R;
import com.tallenex.android.telriRioApplication;

/**
 * Guide: hosts the first VIEW_COUNT guide pages, swiped left and right, with one dot per page.
 */
public class NavGroupAct extends ActivityGroup {
	/**
	 * Read in onCreate to decide how many pages and dots appear. It must not exceed 6, the length
	 * of PAGES and DOTS.
	 */
	public static int VIEW_COUNT = 6;

	// The page with the enter button comes last, so only the first-run guide (6 pages) shows it.
	private static final Class<?>[] PAGES = { NavFirstPageAct.class, NavSecondPageAct.class,
			NavThirdPageAct.class, NavFourthPageAct.class, NavSixthPageAct.class, NavFifthPageAct.class };
	private static final int[] DOTS = { R.id.nav_rb_1, R.id.nav_rb_2, R.id.nav_rb_3,
			R.id.nav_rb_4, R.id.nav_rb_5, R.id.nav_rb_6 };

	private ViewFlipper flipper = null;
	private GestureDetector detector = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		telriRioApplication.getInstance().addActivity(this);
		setContentView(R.layout.nav_group_page);

		flipper = (ViewFlipper) findViewById(R.id.vPager);
		for (int i = 0; i < VIEW_COUNT; i++) {
			Intent intent = new Intent(this, PAGES[i]);
			// Each local activity needs its own id, so the pages get "nav0" to "nav5".
			flipper.addView(getLocalActivityManager().startActivity("nav" + i, intent).getDecorView());
		}
		// Dots past VIEW_COUNT are hidden; with VIEW_COUNT 4, only four dots show.
		for (int i = VIEW_COUNT; i < DOTS.length; i++) {
			findViewById(DOTS[i]).setVisibility(View.GONE);
		}
		showDot();

		detector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				int current = flipper.getDisplayedChild();
				// A finger moving left by more than 80 px (x going from 300 to 100) shows the next
				// page, and moving right shows the previous one. At either end nothing moves and
				// false is returned.
				if (e1.getX() - e2.getX() > 80 && current < VIEW_COUNT - 1) {
					flipper.showNext();
				} else if (e2.getX() - e1.getX() > 80 && current > 0) {
					flipper.showPrevious();
				} else {
					return false;
				}
				showDot();
				return true;
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector sees every touch before the hosted pages do, so flings are caught even over
		// page content, while super still delivers the touch to the pages.
		detector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	private void showDot() {
		for (int i = 0; i < VIEW_COUNT; i++) {
			((RadioButton) findViewById(DOTS[i])).setChecked(i == flipper.getDisplayedChild());
		}
	}
}
