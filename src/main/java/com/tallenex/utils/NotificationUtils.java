/*
 * Shows one status-bar notice after a sync. notificInfo reads the global transfer counts in
 * InfoConstants and keeps the message text. showNotification posts only when that text is set, so
 * it must follow notificInfo. Every notice uses the same id, so a new one replaces the old, and
 * updateNotificInfo removes it.
 */
package com.tallenex.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.tallenex.android.R;
import com.tallenex.android.SyncLogAct;

/** 同步完成的状态栏通知 */
public class NotificationUtils {
	private static final int NOTIFY_SYNC_ID = 200001;

	private Context context = null;
	private NotificationManager mNotificationManager;
	private String content = null; // 通知内容，没有更新时为null

	public NotificationUtils(Context context) {
		this.context = context;
		mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	// 根据本次同步的统计生成通知内容，有笔记或文件更新时返回true
	public boolean notificInfo() {
		int down = InfoConstants.syncDownloadNoteCount + InfoConstants.syncDownloadFileCount;
		int up = InfoConstants.syncUploadNoteCount + InfoConstants.syncUploadFileCount;
		// Nothing moved, so the text is cleared and a later showNotification posts nothing.
		if (down + up == 0) {
			content = null;
			return false;
		}
		// Counts 2, 1, 0, 0 give 更新了2篇笔记及1个文件，上传了0篇笔记及0个文件.
		content = "更新了" + InfoConstants.syncDownloadNoteCount + "篇笔记及"
				+ InfoConstants.syncDownloadFileCount + "个文件，上传了"
				+ InfoConstants.syncUploadNoteCount + "篇笔记及"
				+ InfoConstants.syncUploadFileCount + "个文件";
		return true;
	}

	public void showNotification() {
		if (content == null) {
			return;
		}
		Notification notification = new Notification(R.drawable.sync_success,
				"同步完成", System.currentTimeMillis());
		notification.flags = Notification.FLAG_AUTO_CANCEL; // 点击后自动消除

		Intent intent = new Intent(context, SyncLogAct.class); // 点击查看同步日志
		// Request code 0 and no flags, so every notice gets the same pending intent for
		// SyncLogAct.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				intent, 0);
		notification.setLatestEventInfo(context, "同步完成", content, contentIntent);
		mNotificationManager.notify(NOTIFY_SYNC_ID, notification);
	}

	// 退出程序时清除同步通知
	public void updateNotificInfo() {
		mNotificationManager.cancel(NOTIFY_SYNC_ID);
	}
}
