/*
 * Records audio to a file through ExtAudioRecorder and shows the elapsed time on a TextView.
 * recordChat starts the recorder and a one-second timer; each tick bumps a counter and asks the
 * handler to redraw the text. stopRecord ends and frees the recorder, and cancelRecord also stops
 * the timer. The static isRecording flag gates the counting, so ticks after stopRecord change
 * nothing.
 */
package com.tallenex.utils.audio;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;
import android.widget.Toast;

import com.tallenex.utils.MyUtils;

import java.util.Timer;
import java.util.TimerTask;

/** 用AudioRecord(ExtAudioRecorder)录音写入path，并在startTimeTv上显示录音时间 */
public class AmrUtils {
	public static boolean isRecording = false;
	private TextView startTimeTv;
	private Context myContext = null;
	private ExtAudioRecorder recorder;
	private Timer mTimer;// 计时器,记录录音时间
	int i = 0;

	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The counter holds whole seconds and is passed as milliseconds, so after ten ticks
			// this is ShowTime(10000).
			startTimeTv.setText(MyUtils.ShowTime(i * 1000));
		}
	};

	public AmrUtils(TextView startTimeTv, Context myContext) {
		this.startTimeTv = startTimeTv;
		this.myContext = myContext;
		this.startTimeTv.setText("00:00:00");
	}

	/** 开始录音 */
	public void recordChat(String path) {
		recorder = new ExtAudioRecorder();
		recorder.setOutputFile(path);
		try {
			recorder.prepare();
			recorder.start();
		} catch (RuntimeException e) {
			e.printStackTrace();
			recorder.release();
			recorder = null;
			Toast.makeText(myContext, "录音失败", Toast.LENGTH_SHORT).show();
		}
		isRecording = true;
		i = 0;
		// Each call makes a new Timer, and its first tick comes one second after the start.
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (isRecording) {
					i++;
					myHandler.sendEmptyMessage(0);
				}
			}
		}, 1000, 1000);
	}

	/** 停止录音 */
	public void stopRecord() {
		if (recorder != null) {
			recorder.stop();
			recorder.release();
			recorder = null;
		}
		isRecording = false;
	}

	/** 停止 timer，可重复调用 */
	public void cancelRecord() {
		stopRecord();
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}
}
