/*
 * Runs one sync pass on a worker thread, then logs and announces it. The worker calls
 * Rsync.syncStart and posts message 0; the handler writes a log entry built from the times and
 * counts in InfoConstants to shared preferences, shows a notification, broadcasts the "end" intent
 * and stops the service.
 */
package com.tallenex.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.tallenex.rsync.Rsync;
import com.tallenex.utils.InfoConstants;
import com.tallenex.utils.MyUtils;
import com.tallenex.utils.NotificationUtils;
import com.tallenex.utils.SharedPreUtils;

public class SyncService extends Service {

	/**
	 * Set in a field initializer, so it is this service; the Runnable and Handler use it because
	 * their own "this" is the anonymous class.
	 */
	private Context context = this;
	
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
    	 
		Toast.makeText(this, "My Service Created", Toast.LENGTH_LONG).show();
		
	    new Thread(new Runnable(){
			@Override
			public void run() {
				Rsync rsync = new Rsync(context);
				rsync.syncStart();
				// Posted only after syncStart returns; if syncStart throws, the thread ends and no
				// logging, notification or stopSelf happens.
				handler.sendEmptyMessage(0);
			}
		}).start();
    }

    @Override
    public void onDestroy() {
        Toast.makeText(this, "My Service Stopped", Toast.LENGTH_LONG).show();

    }

    @Override
    public void onStart(Intent intent, int startid) {
        Toast.makeText(this, "My Service Started", Toast.LENGTH_LONG).show();
    }
   

    /**
     * Created without a Looper argument, so it binds to the thread that builds the service, and
     * handleMessage runs there rather than on the worker.
     */
    Handler handler = new Handler(){
		
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			case 0:
				StringBuffer contentBuffer = new StringBuffer();
				String oldContent = SharedPreUtils.getSharePre(context,"sync_log", "content");
				String newContent = MyUtils.dateFormat("yyyy-MM-dd kk:mm:ss", InfoConstants.syncStartTime) + "	开始同步\n" 
						+ MyUtils.dateFormat("yyyy-MM-dd kk:mm:ss", InfoConstants.syncDownloadTime) + "	同步下载完成,更新了" + InfoConstants.syncDownloadNoteCount + "篇笔记及" + InfoConstants.syncDownloadFileCount + "个文件" + "\n" 
						+ MyUtils.dateFormat("yyyy-MM-dd kk:mm:ss", InfoConstants.syncUploadTime) + "	同步上传完成,上传了" + InfoConstants.syncUploadNoteCount + "篇笔记及" + InfoConstants.syncUploadFileCount + "个文件";
				contentBuffer.append(newContent + "\n");
				contentBuffer.append(InfoConstants.syncLogContent + "\n");
				// Newest first: new entry, newline, syncLogContent, newline, then the old log, so
				// old text "A" ends up as the tail after the second newline.
				contentBuffer.append(oldContent);
				
				SharedPreUtils.setSharePre(context,"sync_log", "content", contentBuffer.toString());
				
				NotificationUtils notificationUtils = new NotificationUtils(context);
				InfoConstants.ifThereIsNotification = notificationUtils.notificInfo();
	        	notificationUtils.showNotification();
				// tells the settings screen that the sync has ended
				sendBroadcast(new Intent("end"));
				
				stopSelf();
				break;
			}
			
		}
	};
}
