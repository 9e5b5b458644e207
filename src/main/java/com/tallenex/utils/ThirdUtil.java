/*
 * Compresses a bitmap to JPEG at quality 85 in memory and returns the bytes. With needRecycle the
 * bitmap is recycled afterwards; this cannot touch the result, which is already written, but the
 * bitmap must not be drawn again.
 */
package com.tallenex.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class ThirdUtil {

	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 85, output);
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}
}
