/*
 * Loads images by URL through a process-wide memory cache. A cached drawable is returned at once.
 * Otherwise the call returns null, and a new thread downloads the image, stores it and passes it
 * to the callback on the main thread. The cache holds soft references, so entries the runtime
 * reclaims under memory pressure are downloaded again on the next request.
 */
package com.tallenex.utils;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;

public class AsyncImageLoader {
	/**
	 * Keyed by the full URL after prefixing, and locked on itself from both the caller and the
	 * download threads, since HashMap has no locking of its own.
	 */
	private static HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();

	/** 有缓存时直接返回，否则返回null并在后台下载，完成后在主线程回调 */
	public static Drawable loadDrawable(String imageUrl,
			final ImageCallback imageCallback) {
		if (imageUrl == null || "".equals(imageUrl)) {
			return null;
		}
		// 只有文件名时加上笔记图片的地址
		final String url = imageUrl.startsWith("http") ? imageUrl
				: WebApi.RESOURCE_NOTE + imageUrl;
		synchronized (imageCache) {
			SoftReference<Drawable> softReference = imageCache.get(url);
			if (softReference != null && softReference.get() != null) {
				return softReference.get();
			}
		}
		// Bound to the main Looper whichever thread calls, so imageLoaded always runs on the UI
		// thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				final Drawable drawable = loadImageFromUrl(url);
				// A failed download stores nothing and never calls back, so the caller keeps what
				// it already shows.
				if (drawable == null) {
					return;
				}
				synchronized (imageCache) {
					imageCache.put(url, new SoftReference<Drawable>(drawable));
				}
				handler.post(new Runnable() {
					public void run() {
						imageCallback.imageLoaded(drawable);
					}
				});
			}
		}.start();
		// Two requests for one URL before the first finishes each start a download; the later put
		// replaces the earlier entry.
		return null;
	}

	private static Drawable loadImageFromUrl(String url) {
		try {
			InputStream is = new URL(url).openStream();
			Drawable drawable = Drawable.createFromStream(is, "src");
			is.close();
			return drawable;
		} catch (Exception e) {
			return null;
		}
	}

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable);
	}
}
