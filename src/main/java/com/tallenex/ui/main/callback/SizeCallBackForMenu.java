/*
 * Sizes the pages of the side menu: each page gets the full width and height, except page 0, which
 * is narrowed by the menu button's measured width. Because of this, onGlobalLayout must run before
 * getViewSize. For example, w 480 with a button 80 wide gives page 0 a width of 400.
 */
package com.tallenex.ui.main.callback;

import android.widget.Button;

/**
 * 侧滑菜单尺寸：菜单展开时主页面仍露出菜单按钮的宽度
 */
public class SizeCallBackForMenu implements SizeCallBack {
	private Button menuBtn;
	private int btnWidth;

	public SizeCallBackForMenu(Button menuBtn) {
		this.menuBtn = menuBtn;
	}

	@Override
	public void onGlobalLayout() {
		btnWidth = menuBtn.getMeasuredWidth();
	}

	@Override
	public void getViewSize(int idx, int w, int h, int[] dims) {
		dims[0] = w;
		dims[1] = h;
		if (idx == 0) {
			dims[0] = w - btnWidth;
		}
	}
}
