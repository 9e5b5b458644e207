/*
 * Linear layout that takes every touch gesture away from its children when the gesture starts
 * within 20 pixels of the screen's left edge, or while MenuHorizontalScrollView.menuOut is set.
 */
package com.tallenex.ui.main.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class SlidingLinearLayout extends LinearLayout {
	private float lastMotionX = -1;  
	
	public SlidingLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if(ev.getAction()==MotionEvent.ACTION_DOWN){
			lastMotionX=(int) ev.getRawX();
		}
		if(lastMotionX<20||MenuHorizontalScrollView.menuOut) 
			return true;
		return super.onInterceptTouchEvent(ev);
	}
}
