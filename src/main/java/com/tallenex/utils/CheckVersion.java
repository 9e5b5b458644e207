/*
 * Asks for version information on a background thread and reports the result through a Handler on
 * the thread that built this object. Code 0 offers the update, 1 says the app is current, and
 * anything else, including -1 for no answer, reports a server error. In automatic mode only the
 * update offer is shown. The object must be created on a thread with a Looper, because the handler
 * field is built with the object and new Handler() fails without one.
 */
package com.tallenex.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.tallenex.services.DownloadService;

import java.util.Map;

/** 检测新版本，有新版本时提示下载；auto为true时其它结果不提示 */
public class CheckVersion {
	private Context context = null;
	/**
	 * True for checks the app starts on its own; then the up-to-date and error results stay
	 * silent.
	 */
	private boolean auto;

	public CheckVersion(Context context, boolean auto) {
		this.context = context;
		this.auto = auto;
	}

	public void versionCheck() {
		new Thread() {
			@Override
			public void run() {
				Map<String, Object> info = DownloadService.requestVersionInfo();
				// -1 marks a failed request and falls to the default case; compareVersion runs
				// only when info came back.
				int what = info == null ? -1 : DownloadService.compareVersion(context, info);
				// info travels as msg.obj so case 0 can read the description from it.
				handler.obtainMessage(what, info).sendToTarget();
			}
		}.start();
	}

	/**
	 * The what codes are 0 for update, 1 for current, and others for failure.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Map<String, Object> info = (Map<String, Object>) msg.obj;
				new AlertDialog.Builder(context)
						.setTitle("发现新的版本可更新")
						.setMessage((String) info.get(DownloadService.versionInfoField.description.toString()))
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(context, DownloadService.class);
								// Starts DownloadService with EXTRA_DOWNLOAD set to true; the
								// Cancel button has no listener and only closes the dialog.
								intent.putExtra(DownloadService.EXTRA_DOWNLOAD, true);
								context.startService(intent);
							}
						}).setNegativeButton("取消", null).create().show();
				break;
			case 1:
				if (!auto) {
					Toast.makeText(context, InfoConstants.VER_PROMPT, Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				if (!auto) {
					Toast.makeText(context, InfoConstants.SERVER_ERROR_PROMPT, Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};
}
