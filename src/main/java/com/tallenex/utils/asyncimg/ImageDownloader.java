/*
 * Shows a url's bitmap in an ImageView without blocking the main thread. A process-wide map of
 * soft references serves repeats from memory, and files in the app's cache directory serve repeats
 * after those references are cleared. Otherwise a new thread per request downloads the file. The
 * worker decodes the file, caches the bitmap and posts it to the main looper, where it lands only
 * if the view still maps to that url.
 */
package com.tallenex.utils.asyncimg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/** 异步下载图片：内存缓存+Context的缓存目录 */
public class ImageDownloader {
	/**
	 * Shared by every instance and guarded by synchronizing on itself, because workers write it
	 * while the main thread reads it. The garbage collector may clear an entry's bitmap, and
	 * download treats that as a miss.
	 */
	private static final HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();

	// 每个ImageView当前要显示的地址，列表项复用时只显示最后一次请求的图片
	private final Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final File cacheDir;

	public ImageDownloader(Context context) {
		cacheDir = context.getCacheDir();
	}

	public void download(final String url, final ImageView imageView) {
		imageViews.put(imageView, url);
		synchronized (imageCache) {
			SoftReference<Bitmap> softReference = imageCache.get(url);
			if (softReference != null && softReference.get() != null) {
				imageView.setImageBitmap(softReference.get());
				return;
			}
		}
		imageView.setImageDrawable(null);
		new Thread() {
			@Override
			public void run() {
				final Bitmap bitmap = downloadBitmap(url);
				if (bitmap == null) {
					return;
				}
				synchronized (imageCache) {
					imageCache.put(url, new SoftReference<Bitmap>(bitmap));
				}
				handler.post(new Runnable() {
					public void run() {
						if (url.equals(imageViews.get(imageView))) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		}.start();
	}

	private Bitmap downloadBitmap(String url) {
		// The file name comes from the url's hash code, so two urls with equal hashes share one
		// cache file.
		File file = new File(cacheDir, "img_" + Integer.toHexString(url.hashCode()));
		if (!file.exists()) {
			File tmp = null;
			try {
				// 先写临时文件再改名，同一地址并发下载时不会读到半个文件
				tmp = File.createTempFile("img", null, cacheDir);
				InputStream is = new URL(url).openStream();
				FileOutputStream fos = new FileOutputStream(tmp);
				byte[] buf = new byte[8192];
				int len;
				while ((len = is.read(buf)) > 0) {
					fos.write(buf, 0, len);
				}
				fos.close();
				is.close();
				tmp.renameTo(file);
			} catch (IOException e) {
				if (tmp != null) {
					tmp.delete();
				}
				return null;
			}
		}
		return BitmapFactory.decodeFile(file.getPath());
	}
}
