package com.tallenex.ui.main.callback;

public interface SizeCallBack {
	/**
	 * Receives a position, a width and a sizes array for the implementer.
	 */
	void getViewSize(int x, int y, int width, int[] sizes);

	//视图加载完毕
	void onGlobalLayout();
}
