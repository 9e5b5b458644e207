/*
 * Checks a server for a newer app version and, when asked, downloads and opens the new package on
 * a background thread. work() runs at most one job at a time: requestVersionInfo parses an XML
 * document into a map, compareVersion turns it into newVersion, and if a download was requested
 * and the server version is higher, startDownload streams the file to external storage. The
 * download thread reaches the UI only through handler messages, which create, update and cancel a
 * progress notification and finally launch the installer; bound clients read the shared volatile
 * state through DownloadBinder.
 */
package com.tallenex.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.tallenex.android.R;
import com.tallenex.utils.WebApi;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * 后台检测新版本并下载apk。
 * 请求 GET WebApi.DOMIAN + "version.xml"，应答
 * &lt;versionInfo&gt;&lt;versionCode/&gt;&lt;url/&gt;&lt;description/&gt;&lt;/versionInfo&gt;
 */
public class DownloadService extends Service {

	/**
	 * The constant names double as the XML tag names and as the map keys, so renaming one changes
	 * both what is parsed and what is looked up.
	 */
	public enum versionInfoField {
		versionCode, url, description
	}

	private static final String VERSION_URL = WebApi.DOMIAN + WebApi.VERSION + ".xml";
	public static final String EXTRA_DOWNLOAD = "download"; // 检测后直接下载新版本
	private static final String FILE_NAME = "微笔记";
	private static final int NOTIFY_DOW_ID = 100000;

	private DownloadBinder binder = new DownloadBinder();
	private Map<String, Object> versionInfo = new HashMap<String, Object>();
	/**
	 * Turns true once a version check has succeeded, and DownloadBinder.start uses it to choose
	 * between checking and downloading.
	 */
	private volatile boolean cancelled = false; // 版本检测已完成
	private volatile int newVersion = -1; // 0有新版本，1已是最新，其它未知
	private volatile boolean running = false;
	private File downFile;
	private Notification mNotification;
	private NotificationManager mNotificationManager;

	public class DownloadBinder extends Binder {
		/** 还没有版本信息时重新检测，否则有新版本就下载 */
		public void start() {
			// Before any successful check this is work(true, false), a check only; afterwards it
			// is work(false, true), a download that proceeds only if newVersion is 0.
			work(!cancelled, cancelled);
		}

		public boolean isCancelled() {
			return cancelled;
		}

		public int isNewVersion() {
			return newVersion;
		}

		public Map<String, Object> getVersionInfo() {
			return versionInfo;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, as when the system restarts this sticky service, means check without
		// downloading.
		work(true, intent != null && intent.getBooleanExtra(EXTRA_DOWNLOAD, false));
		return START_STICKY;
	}

	// 在线程中检测和/或下载，正在进行时忽略
	private synchronized void work(final boolean check, final boolean download) {
		// synchronized makes the test and set of running atomic, so two callers cannot both start
		// a thread.
		if (running) {
			return;
		}
		running = true;
		new Thread() {
			@Override
			public void run() {
				if (check) {
					Map<String, Object> info = requestVersionInfo();
					// A failed request leaves the previous versionInfo, newVersion and cancelled
					// untouched.
					if (info != null) {
						versionInfo = info;
						newVersion = compareVersion(DownloadService.this, info);
						cancelled = true;
					}
				}
				if (download && newVersion == 0) {
					startDownload((String) versionInfo.get(versionInfoField.url.toString()));
				}
				running = false;
			}
		}.start();
	}

	/** 向服务器请求最新版本信息，失败返回null */
	public static Map<String, Object> requestVersionInfo() {
		try {
			URLConnection conn = new URL(VERSION_URL).openConnection();
			conn.setConnectTimeout(5 * 1000);
			conn.setReadTimeout(10 * 1000);
			InputStream is = conn.getInputStream();
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
			is.close();
			Map<String, Object> info = new HashMap<String, Object>();
			for (versionInfoField field : versionInfoField.values()) {
				NodeList list = doc.getElementsByTagName(field.toString());
				// A missing tag maps to an empty string, never null, so parseInt of an empty
				// versionCode later throws and compareVersion returns -1.
				info.put(field.toString(), list.getLength() > 0 ? list.item(0).getTextContent().trim() : "");
			}
			return info;
		} catch (Exception e) {
			return null;
		}
	}

	/** 0服务器有更新的版本，1已是最新，-1无法比较 */
	public static int compareVersion(Context context, Map<String, Object> info) {
		try {
			int local = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			int server = Integer.parseInt((String) info.get(versionInfoField.versionCode.toString()));
			// Equal versions count as up to date: local 12 and server 12 give 1, while server 13
			// gives 0.
			return server > local ? 0 : 1;
		} catch (Exception e) {
			return -1;
		}
	}

	private void startDownload(String downUrl) {
		InputStream is = null;
		FileOutputStream fos = null;
		boolean ok = false;
		try {
			URLConnection conn = new URL(downUrl).openConnection();
			conn.setConnectTimeout(5 * 1000);
			conn.connect();
			int fileSize = conn.getContentLength();
			is = conn.getInputStream();
			// A fixed file name in the external storage root, so each download overwrites the
			// previous one.
			downFile = new File(Environment.getExternalStorageDirectory(), FILE_NAME + ".apk");
			fos = new FileOutputStream(downFile);
			// Sent before any progress message; the handler takes messages in order, so the
			// notification exists before case 0 reads it.
			handler.sendEmptyMessage(3);
			byte[] buf = new byte[8 * 1024];
			int readSize;
			int downSize = 0;
			int progress = 0;
			while ((readSize = is.read(buf)) > 0) {
				fos.write(buf, 0, readSize);
				downSize += readSize;
				// Percentage of the reported content length: 8192 of 200000 bytes gives 4, and a
				// message is sent only when the whole percent rises, so there are at most about
				// 100 updates.
				int num = (int) (((double) downSize / (double) fileSize) * 100);
				if (num > progress) {
					progress = num;
					handler.obtainMessage(0, progress, 0).sendToTarget();
				}
			}
			ok = true;
		} catch (Exception e) {
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				// A failure while closing also reports the download as failed.
				ok = false;
			}
		}
		handler.sendEmptyMessage(ok ? 1 : 2);
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message message) {
			// what is 0 for progress (arg1 holds the percent), 1 for success, 2 for failure and 3
			// to create the notification.
			switch (message.what) {
			case 0:
				RemoteViews contentView = mNotification.contentView;
				contentView.setTextViewText(R.id.rate, message.arg1 + "%");
				contentView.setProgressBar(R.id.progress, 100, message.arg1, false);
				mNotificationManager.notify(NOTIFY_DOW_ID, mNotification);
				break;
			case 1:
				mNotificationManager.cancel(NOTIFY_DOW_ID);
				installApk(downFile);
				break;
			case 2:
				// A failure can happen before message 3 was handled, when no notification has been
				// created yet.
				if (mNotification != null) {
					mNotificationManager.cancel(NOTIFY_DOW_ID);
				}
				Toast.makeText(DownloadService.this, "下载失败，请稍后再试！", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				createNotification();
				break;
			}
		}
	};

	// 在状态栏上创建下载进度通知
	private void createNotification() {
		mNotification = new Notification(R.drawable.down, "开始下载", System.currentTimeMillis());
		mNotification.flags = Notification.FLAG_ONGOING_EVENT;
		RemoteViews contentView = new RemoteViews(getPackageName(),
				R.layout.download_notification_layout);
		contentView.setTextViewText(R.id.fileName, "正在下载：" + FILE_NAME);
		mNotification.contentView = contentView;
		mNotification.contentIntent = PendingIntent.getActivity(this, 0, new Intent(), 0);
		mNotificationManager.notify(NOTIFY_DOW_ID, mNotification);
	}

	private void installApk(File file) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			// Needed because the activity is started from a Service context rather than from an
			// Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} catch (Exception e) {
		}
	}
}
