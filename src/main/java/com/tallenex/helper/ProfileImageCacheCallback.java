/*
 * Callback that receives a Bitmap together with the URL it belongs to, through refresh.
 */
package com.tallenex.helper;

import android.graphics.Bitmap;

public interface ProfileImageCacheCallback {
	void refresh(String url, Bitmap bitmap);
}
