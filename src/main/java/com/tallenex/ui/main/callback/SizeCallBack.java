package com.tallenex.ui.main.callback;

public interface SizeCallBack {
	/**
	 * Fills dims with the width and height of child idx in a view measured w by h.
	 */
	void getViewSize(int idx, int w, int h, int[] dims);

	//视图加载完毕
	void onGlobalLayout();
}
