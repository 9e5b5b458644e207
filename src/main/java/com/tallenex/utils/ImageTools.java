/*
 * Bitmap helpers for notes: a quarter-size copy of handwriting images, and a 120-pixel square JPEG
 * thumbnail per note in the thumbnail folder. The thumbnail takes two decodes. The first reads
 * only the size, computeSampleSize picks a subsampling step from it, and the second decodes the
 * reduced image that ThumbnailUtils then centre-crops to the square.
 */
package com.tallenex.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageTools {
	private static final int THUMBNAIL_SIZE = 120; // 笔记列表缩略图边长

	/** 手写板图片缩小为1/4，返回新的Bitmap(调用者会回收它) */
	public static Bitmap saveTempBitmap(Bitmap src) {
		// Integer division, floored at 1 pixel: a 1000x3 image gives 250x1; true turns on
		// filtering for smoother scaling.
		return Bitmap.createScaledBitmap(src, Math.max(src.getWidth() / 4, 1),
				Math.max(src.getHeight() / 4, 1), true);
	}

	/** 生成笔记的列表缩略图 THUMBNAIL_DIR_PATH/noteId/thumbnail.jpg */
	public static void saveMyBitmap(String noteId, String imagePath)
			throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);
		options.inSampleSize = computeSampleSize(options, THUMBNAIL_SIZE,
				THUMBNAIL_SIZE * THUMBNAIL_SIZE * 4);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
		// An unreadable file leaves outWidth and outHeight at -1, computeSampleSize then returns
		// 1, and this decode gives null.
		if (bitmap == null) {
			throw new IOException("cannot decode " + imagePath);
		}
		Bitmap thumbnail = ThumbnailUtils.extractThumbnail(bitmap,
				THUMBNAIL_SIZE, THUMBNAIL_SIZE);
		File file = new File(Setting.THUMBNAIL_DIR_PATH + noteId + "/thumbnail.jpg");
		file.getParentFile().mkdirs();
		FileOutputStream fos = new FileOutputStream(file);
		try {
			thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, fos);
		} finally {
			fos.close();
			// In finally so native pixel memory is released even if compression throws; the
			// identity check keeps one object from being recycled twice.
			if (thumbnail != bitmap) {
				thumbnail.recycle();
			}
			bitmap.recycle();
		}
	}

	/** 按最短边不小于minSideLength、总像素不超过maxNumOfPixels计算inSampleSize */
	public static int computeSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
		// lowerBound is the smallest step that keeps the pixel count within maxNumOfPixels;
		// upperBound is the largest that keeps both sides at least minSideLength.
		int lowerBound = (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		int upperBound = (int) Math.min(Math.floor(w / minSideLength),
				Math.floor(h / minSideLength));
		// The larger of the two wins.
		int initialSize = upperBound < lowerBound ? lowerBound : upperBound;
		if (initialSize <= 8) {
			int roundedSize = 1;
			// Small steps round up to a power of two: 1000x800 gives lower 4 and upper 6, so the
			// step becomes 8.
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
			return roundedSize;
		}
		// Large steps round up to a multiple of 8: 4000x3000 gives lower 15 and upper 25, so the
		// step becomes 32.
		return (initialSize + 7) / 8 * 8;
	}
}
