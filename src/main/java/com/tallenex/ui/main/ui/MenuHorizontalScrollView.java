/*
 * A two-page horizontal slider. initViews puts the given views side by side in one LinearLayout
 * and sizes them from a SizeCallBack once the view is measured. It then scrolls so the main page
 * fills the view. Scroll 0 shows the transparent placeholder and the menu list behind it, and
 * scroll leftWidth hides them. The static menuOut records which side is showing and is shared by
 * all instances. Releasing a touch always snaps to one side, and taps on the placeholder while the
 * menu is open fall through to the menu.
 */
package com.tallenex.ui.main.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.tallenex.ui.main.callback.SizeCallBack;

/**
 * 主页侧滑：子视图为{透明占位, 主页面}，菜单列表在占位之下
 */
public class MenuHorizontalScrollView extends HorizontalScrollView {
	/** true while the menu is showing. */
	public static boolean menuOut = false;

	private ListView menu;
	// 透明占位的宽度，即主页面完全显示时的滚动位置
	private int leftWidth;
	/**
	 * Scroll position at touch-down, used on release to tell a drag from a tap.
	 */
	private int downScrollX;

	public MenuHorizontalScrollView(Context context) {
		super(context);
		init();
	}

	public MenuHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setHorizontalScrollBarEnabled(false);
		setHorizontalFadingEdgeEnabled(false);
	}

	/**
	 * Adds the children at once; on the first layout sizes them from the callback and shows the
	 * main page.
	 */
	public void initViews(final View[] children, final SizeCallBack sizeCallBack, ListView menu) {
		this.menu = menu;
		// Reset on every call because the static flag outlives earlier instances.
		menuOut = false;
		if (getChildCount() == 0) {
			// A HorizontalScrollView holds a single direct child, so all pages go into one
			// LinearLayout, created here unless a layout already supplied a child.
			addView(new LinearLayout(getContext()));
		}
		ViewGroup parent = (ViewGroup) getChildAt(0);
		for (View child : children) {
			parent.addView(child);
		}
		getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			private boolean sized = false;

			@Override
			public void onGlobalLayout() {
				// First pass: size the children; the pass after that lays them out, then scroll.
				if (!sized) {
					sized = true;
					sizeCallBack.onGlobalLayout();
					int[] dims = new int[2];
					for (int i = 0; i < children.length; i++) {
						sizeCallBack.getViewSize(i, getMeasuredWidth(), getMeasuredHeight(), dims);
						// New layout params request another layout pass, which produces the second
						// callback handled below.
						children[i].setLayoutParams(new LinearLayout.LayoutParams(dims[0], dims[1]));
						if (i == 0) {
							leftWidth = dims[0];
						}
					}
					return;
				}
				// Removed before scrolling, so later layouts, such as when the menu slides, do not
				// snap the page back.
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
				scrollTo(leftWidth, 0);
			}
		});
	}

	/** Nothing is kept: the button's width reaches the layout through the SizeCallBack. */
	public void setMenuBtn(Button menuBtn) {
	}

	public void clickMenuBtn() {
		slide(!menuOut);
	}

	private void slide(boolean open) {
		menuOut = open;
		if (open) {
			// Closing does not hide the menu again; it simply ends up covered by the page.
			menu.setVisibility(View.VISIBLE);
		}
		smoothScrollTo(open ? 0 : leftWidth, 0);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// A touch on the transparent placeholder goes to the menu underneath.
			if (menuOut && ev.getX() < leftWidth - getScrollX()) {
				// Refusing the down event refuses the whole gesture, so its move and up events
				// skip this view too. With the menu fully open the scroll is 0, so this covers
				// every x below leftWidth.
				return false;
			}
			downScrollX = getScrollX();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			super.onTouchEvent(ev);
			// A drag snaps to the nearer side; a tap on the main page closes the menu.
			int x = getScrollX();
			// With leftWidth 400, a drag released at scroll 150 opens the menu (scroll to 0). A
			// drag released at 250, or a tap that leaves the scroll where it was at touch-down,
			// closes it (scroll to 400).
			slide(x != downScrollX && x < leftWidth / 2);
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
