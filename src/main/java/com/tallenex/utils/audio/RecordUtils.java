/*
 * Shows elapsed recording time and manages record paths. The constructor creates the storage
 * directory and starts a one-second timer. While the static isRecording flag is true, each tick
 * posts to a handler that shows the tick counter as HH:MM:SS in the given TextView. startRecord
 * raises the flag, saveRecord and cancelRecord lower it, and the static ExtAudioRecorder methods
 * share the same flag.
 */
package com.tallenex.utils.audio;

import android.app.Activity;
import android.content.Context;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Timer;
import java.util.TimerTask;

public class RecordUtils {
	public static boolean isRecording = false;
	public static String Tempfile = "Record_temp_";
	public static String fileName = "";
	public static String recordFileName = "";
	private TextView startTimeTv;
	private final String SUB_PATH = "/tallenex/record";
	File recordFile = null;
	File sdcardPath = null;
	private MediaRecorder mediarecorder;
	private Timer mTimer;// 计时器,记录录音时间
	public Context myContext = null;
	int i = 0;
	/**
	 * Runs on the Timer's background thread, so the view update goes through the handler; ticks
	 * while not recording leave the counter unchanged.
	 */
	private TimerTask mTimerTask = new TimerTask() {
		@Override
		public void run() {
			if (isRecording == false) {
				return;
			} else {
				myHandler.sendEmptyMessage(0);	
				i++;
			}
		}
	};
	/**
	 * Created with no looper argument, so it handles messages on the thread that constructs this
	 * object.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int hours = 0;
			int minutes = 0;
			// Treats i as seconds: for i = 3725, minutes is 62, hours 1, seconds 5, then minutes
			// 2, giving 01:02:05.
			minutes = i / 60;
			
			hours = minutes/60;
			int seconds = i % 60;
			minutes = minutes%60;
			startTimeTv.setText(String.format("%02d:%02d:%02d",hours, minutes, seconds));
		}
	};

	public RecordUtils(TextView startTimeTv, Context myContext) {
		this.startTimeTv = startTimeTv;
		this.myContext = myContext;
		this.startTimeTv.setText("00:00:00");
		mTimer = new Timer();
		mTimer.schedule(mTimerTask, 0, 1000);
		// If no card is mounted, getSDPath returns an empty string, so this becomes
		// /tallenex/record.
		fileName = getSDPath() + "/tallenex/record";
		sdcardPath = new File(fileName);
		if (! sdcardPath.exists()) {
			sdcardPath.mkdirs();//不存在这个文件夹，创建了
		}
	}

	public void startRecord() {
		try {
			isRecording = true;
			recordFileName = fileName + Tempfile + ".wav";
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String saveRecord() {
		String filePath = "";
		if (recordFile != null) {
			if (mediarecorder != null) {
				mediarecorder.stop();
				mediarecorder.release();
				mediarecorder = null;
			}
			isRecording = false;
			filePath = recordFile.getPath();
		}
		return filePath;
	}

	private String getSDPath() {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);// 判断sd卡是否存在
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();// 获取根目录
		} else {
			Toast.makeText(myContext, "没有SD卡", 1000).show();
			((Activity) myContext).finish();
		}
		return sdDir == null ? "" : sdDir.toString();
	}

	/**
	 * 停止 timer
	 */
	public void cancelRecord() {
		isRecording = false;
		if (mediarecorder != null) {
			mediarecorder.release();
		}
		mTimerTask.cancel();
	}
	
	/** 音频对话 */
	public static File recordChat(ExtAudioRecorder extAudioRecorder, String recordPath, String fileName){
		File root = new File(recordPath);
		// list() returns null when the directory is absent, which triggers its creation;
		// recordPath is joined directly to fileName, so it needs a trailing separator.
		if (root.list() == null) {
			root.mkdirs();
		}
		File recordFile = new File(recordPath + fileName);
		extAudioRecorder.setOutputFile(recordPath + fileName);
		extAudioRecorder.prepare();
		extAudioRecorder.start();
		return recordFile;
	}
	
	/** 停止录音 */
	public static void stopRecord(ExtAudioRecorder extAudioRecorder) {
		extAudioRecorder.stop();
		extAudioRecorder.release();
		isRecording = false;
	}
	
	class Fileter implements FilenameFilter {
		@Override
		public boolean accept(File dir, String filename) {
			// Matches only a name that is exactly .amr, not any name ending in it.
			return filename.equals(".amr");
		}
	}
}
