/*
 * A SeekBar whose range is 0 to 150 in every constructor. On touch-down it stops its ancestors
 * from intercepting the rest of the gesture, so a sideways drag moves the bar instead of scrolling
 * its container.
 */
package com.tallenex.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * 手写画笔粗细调节条：进度即笔画大小(pt)，最大150
 */
public class mSeekBar extends SeekBar {

	public mSeekBar(Context context) {
		super(context);
		setMax(150);
	}

	public mSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setMax(150);
	}

	public mSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setMax(150);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The bar sits inside a HorizontalScrollView, which must not take the drag.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// The request is passed up through every ancestor and cleared by the platform when the
			// gesture ends, so it is made again on each new touch.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return super.onTouchEvent(event);
	}
}
