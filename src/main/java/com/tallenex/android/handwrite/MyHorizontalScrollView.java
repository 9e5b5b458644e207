/*
 * Horizontal container whose single LinearLayout holds the given children side by side. initViews
 * adds them and then, over two global layout passes, sizes each child from the SizeCallback and
 * scrolls to a chosen child. Both touch methods return false, so only code can change the scroll
 * position.
 */
package com.tallenex.android.handwrite;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * 手写界面的横向容器：{菜单, 手写页}，只由按钮调用smoothScrollTo切换，不响应手势滑动
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

	/**
	 * getViewSize receives the child index, the container's measured width and height, and a
	 * two-slot array that it must fill with that child's width and height.
	 */
	public interface SizeCallback {
		void onGlobalLayout();

		void getViewSize(int idx, int w, int h, int[] dims);
	}

	public MyHorizontalScrollView(Context context) {
		super(context);
		init();
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setHorizontalScrollBarEnabled(false);
		setHorizontalFadingEdgeEnabled(false);
	}

	/**
	 * Adds the children; on the first layout sizes them from the callback and scrolls to child
	 * scrollToViewIdx.
	 */
	public void initViews(final View[] children, final int scrollToViewIdx,
			final SizeCallback sizeCallback) {
		// Later calls reuse the existing row, so new children are appended after any earlier ones.
		if (getChildCount() == 0) {
			addView(new LinearLayout(getContext()));
		}
		ViewGroup parent = (ViewGroup) getChildAt(0);
		for (View child : children) {
			parent.addView(child);
		}
		getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			private int scrollX = -1;

			@Override
			public void onGlobalLayout() {
				// First pass: size the children; the pass after that lays them out, then scroll.
				if (scrollX < 0) {
					sizeCallback.onGlobalLayout();
					int[] dims = new int[2];
					scrollX = 0;
					// Example: with widths 600 and 720 and scrollToViewIdx 1, only the first width
					// is added, so scrollX is 600.
					for (int i = 0; i < children.length; i++) {
						sizeCallback.getViewSize(i, getMeasuredWidth(), getMeasuredHeight(), dims);
						children[i].setLayoutParams(new LinearLayout.LayoutParams(dims[0], dims[1]));
						if (i < scrollToViewIdx) {
							scrollX += dims[0];
						}
					}
					return;
				}
				// This pass already has the new sizes. The listener removes itself so that later
				// layouts do not scroll back.
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
				scrollTo(scrollX, 0);
			}
		});
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}
}
