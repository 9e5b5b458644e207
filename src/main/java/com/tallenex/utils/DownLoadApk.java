/*
 * Downloads one of four APKs chosen by a number, shows its progress in a status-bar notification
 * and opens the package installer when it is done. showDialog (after the user confirms) or downApp
 * calls setWhichApp to get the URL and file name, offsets the two notification ids, posts the
 * ongoing notification and runs startDownload on a new thread. That thread writes the file to
 * external storage and reaches the UI only through handler messages: 0 for progress, 1 for
 * finished, 2 for stopped and 3 for failed. The counters, readSize, cancelled and mNotification
 * are fields shared by both threads.
 */
package com.tallenex.utils;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.tallenex.android.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class DownLoadApk {

	private Context context = null;
	private String fileName = ""; // 保存名称
	private String downName = ""; // 查询名称

	private String downUrl = "";// 下载路径

	/**
	 * Both ids get which added to them. For example, which 2 gives 100003 for the download
	 * notification and 3 for the completion one, and createNotification tells them apart by
	 * testing id > 10.
	 */
	private int NOTIFY_DOW_ID = 100001;
	private int NOTIFY_OK_ID = 1;

	private int fileSize; // 文件大小
	private int downSize; // 已下载大小

	private int progress; // 当前下载进度
	private File downFile; // 下载文件

	private Notification mNotification;
	private NotificationManager mNotificationManager;
	private int readSize;

	/**
	 * The download loop checks this to stop early. The completion branch of createNotification
	 * sets it to true, and each startDownload clears it at its start.
	 */
	private boolean cancelled;

	public DownLoadApk(Context context) {
		this.context = context;

	}

	public void showDialog(final int which) {

		// For values other than 1 to 4, setWhichApp leaves the name, URL and file name as they
		// were.
		setWhichApp(which);
		this.NOTIFY_DOW_ID += which;
		this.NOTIFY_OK_ID += which;

		AlertDialog.Builder builder = new AlertDialog.Builder(context); // 创建对话框
		builder.setTitle(downName);
		builder.setPositiveButton("下载", new DialogInterface.OnClickListener() { // 设置确定按钮
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mNotificationManager = (NotificationManager) DownLoadApk.this.context
								.getSystemService(Context.NOTIFICATION_SERVICE);
						// 创建通知
						createNotification(NOTIFY_DOW_ID);
						new Thread(new Runnable() {// 另开线程下载

									@Override
									public void run() {
										startDownload(downUrl);
									}

								}).start();
					}
				});
		builder.setNegativeButton("取消", null);
		builder.create().show(); // 显示对话框
	}

	// 别的应用程序直接调用下载
	public void downApp(int which) {
		setWhichApp(which);
		this.NOTIFY_DOW_ID += which;
		this.NOTIFY_OK_ID += which;
		mNotificationManager = (NotificationManager) DownLoadApk.this.context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// 创建通知
		createNotification(NOTIFY_DOW_ID);
		new Thread(new Runnable() {// 另开线程下载

					@Override
					public void run() {
						startDownload(downUrl);
					}

				}).start();
	}

	private void setWhichApp(int which) {
		switch (which) {
		case 1:
			downName = "是否下载【微部落】";
			downUrl = "http://downloads.example/download/android/enterprise.apk";
			fileName = "微部落";

			break;
		case 2:
			downName = "是否下载【手迹Pro】";
			downUrl = "http://downloads.example/download/android/handwrite.apk";
			fileName = "手迹Pro";

			break;

		case 3:
			downName = "是否下载【海知笔记】";
			downUrl = "http://downloads.example/download/android/notes.apk";
			fileName = "海知笔记";

			break;

		case 4:
			downName = "是否下载【知己知彼】";
			
			downUrl = "http://downloads.example/download/android/contacts.apk";
			fileName = "知己知彼";
			break;
			
		default:
			break;
		}

	}

	/**
	 * Asks the system to open the file through a VIEW intent with the APK MIME type. Any exception
	 * from startActivity is caught and dropped.
	 */
	protected void installApk(File file) {

		// 进行安装
		try {
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			intent.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
			context.startActivity(intent);

		} catch (Exception e) {

		}

	}

	/**
	 * The Handler is built without a Looper argument, so handleMessage runs on the thread that
	 * created this object. The download thread changes notifications only by posting messages
	 * here.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message message) {
			switch (message.what) {

			case 0:
				RemoteViews contentView = mNotification.contentView;
				// readSize is read when the message is handled, not when it is sent. The text
				// therefore shows the latest chunk size divided by 1000, or 0.0 once read has
				// returned -1 at end of stream.
				contentView.setTextViewText(R.id.rate, (readSize < 0 ? 0.0F
						: readSize / 1000.0F)
						+ "KB/s" + "   " + message.arg1 + "%");

				contentView.setProgressBar(R.id.progress, 100, message.arg1,
						false);

				mNotificationManager.notify(NOTIFY_DOW_ID, mNotification);

				break;

			case 1:
				mNotificationManager.cancel(NOTIFY_DOW_ID);
				// Replaces the ongoing notification with the completion one (id at most 10) before
				// starting the install.
				createNotification(NOTIFY_OK_ID);
				installApk(downFile);
				break;
			case 2:
				mNotificationManager.cancel(NOTIFY_DOW_ID);
				break;
			case 3: // 下载失败
				mNotificationManager.cancel(NOTIFY_DOW_ID);
				Toast.makeText(context, "【" + fileName + "】下载失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	// 在状态栏上创建通知
	private void createNotification(int id) {

		// Download ids start at 100001 and completion ids at 1, so this test separates ongoing
		// notifications from finished ones.
		if (id > 10) { // 在状态栏上创建通知

			int icon = R.drawable.down; // 通知图标
			CharSequence tickerText = "开始下载"; // 状态栏显示的通知文本提示
			long when = System.currentTimeMillis(); // 通知产生的时间，会在通知信息里显示

			mNotification = new Notification(icon, tickerText, when); // 创建一个带有构造参数的通知实例。

			mNotification.flags = Notification.FLAG_ONGOING_EVENT; // 设置notification标志，表示正在进行的通知

			// This layout must contain the fileName, rate and progress views that handleMessage
			// updates.
			RemoteViews contentView = new RemoteViews(context.getPackageName(),
					R.layout.download_notification_layout); // 更新remoteview
			contentView.setTextViewText(R.id.fileName, "正在下载："+ fileName);
			mNotification.contentView = contentView;

			Intent intent = new Intent(); // 创建intent
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					intent, // 为intent创建PendingIntent,PendingIntent是Intent的封装，参数是发出intent的上下文、请求码、intent和标志。PendingIntent将用作通知的串联操作激活。
					0);

			mNotification.contentIntent = contentIntent; // 指定this通知的PendingIntent
		} else {
			int icon = R.drawable.down; // 通知图标
			CharSequence tickerText = "【" + fileName + "】下载完毕"; // 状态栏显示的通知文本提示
			long when = System.currentTimeMillis(); // 通知产生的时间，会在通知信息里显示

			mNotification = new Notification(icon, tickerText, when); // 创建一个带有构造参数的通知实例。

			mNotification.flags = Notification.FLAG_AUTO_CANCEL; // 设置notification标志。Notification.FLAG_AUTO_CANCEL表示当通知被用户点击后，状态栏上的消息图标自动消除。

			Intent intent = new Intent(); // 创建intent
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					intent, // 为intent创建PendingIntent,PendingIntent是Intent的封装，参数是发出intent的上下文、请求码、intent和标志。PendingIntent将用作通知的串联操作激活。
					0);

			mNotification.setLatestEventInfo(context, "下载完毕", "【" + fileName
					+ "】已下载完毕", contentIntent); // 设置通知的标题、内容和点击后的操作

			cancelled = true;
		}
		mNotificationManager.notify(id, mNotification); // 发送通知，后台服务会在通知栏上创建一个通知，显示应用程序图标和Ticker文本。如果此id的通知已经在通知栏，则此操作会更新该通知。

	}


	
	private void startDownload(String dowUrl) {

		System.out.println(dowUrl);
		URL myURL;

		URLConnection conn;
		InputStream is = null;
		FileOutputStream fos = null;

		// The counters are reset on every run because the same instance can start another
		// download.
		fileSize = 0; // 文件大小
		readSize = 0; // 下载瞬间读取到的数据大小
		downSize = 0; // 已下载大小
		progress = 0; // 当前下载进度
		cancelled = false; // 上次下载完成时置为 true

		try {
			myURL = new URL(dowUrl);

			conn = myURL.openConnection();
			conn.setConnectTimeout(5 * 1000);
			conn.connect();

			// This is the Content-Length from the response. sendMessage divides by it to get the
			// percentage.
			fileSize = conn.getContentLength();

			is = conn.getInputStream();
			if (is == null) { // 如果下载的文件为空的，则退出

				Log.d("tag", "error");
				throw new RuntimeException("stream is null");

			}

			// 创建文件，用此来装填网络上下载的文件
			downFile = new File(Environment.getExternalStorageDirectory(),
					fileName + ".apk");
			fos = new FileOutputStream(downFile);

			// With a 1 MB buffer each read returns at most 1,048,576 bytes, so progress moves
			// forward in chunks of up to that size.
			byte[] buf = new byte[1024 * 1024];

			// The loop ends when cancelled is set or read returns 0 or -1. readSize is kept in a
			// field so the handler can show it.
			while (!cancelled && (readSize = is.read(buf)) > 0) { // 如果取消或已更新完了，就终止

				fos.write(buf, 0, readSize);
				downSize = downSize + readSize;
				sendMessage(0); // 开始更新通知栏界面
			}

			// A stopped download only removes the notification and deletes the partial file. A
			// complete one moves on to the completion notification and the install.
			if (cancelled) {
				handler.sendEmptyMessage(2);
				downFile.delete();
			} else
				handler.sendEmptyMessage(1);
		} catch (MalformedURLException e) {
			handler.sendEmptyMessage(3); // 下载失败，移除正在下载的通知并告知用户
		} catch (IOException e) {
			handler.sendEmptyMessage(3);
		} catch (Exception e) {
			handler.sendEmptyMessage(3);
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {

				e.printStackTrace();
			}
		}
	}

	public void sendMessage(int message) {
		// The percentage is truncated: 3,000,000 of 10,000,000 bytes gives 30. A message is posted
		// only when num exceeds the last posted progress by at least 2, so with progress at 30, a
		// value of 31 is skipped and 32 is sent.
		int num = (int) (((double) downSize / (double) fileSize) * 100);
		if (num > progress + 1) {
			progress = num;
			Message msg = handler.obtainMessage();
			msg.what = message;
			msg.arg1 = progress;
			handler.sendMessage(msg);
		}
	}

}
