/*
 * Callback carrying a title and its new checked state.
 */
package com.tallenex.android;

public interface OnChangedListener {
	abstract void OnChanged(String title,boolean checked);
}
