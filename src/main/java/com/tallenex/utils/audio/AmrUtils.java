package com.tallenex.utils.audio;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/** 用MediaRecorder录制amr语音，并在startTimeTv上显示录音时间 */
public class AmrUtils {
	public static boolean isRecording = false;
	private TextView startTimeTv;
	private Context myContext = null;
	private MediaRecorder mediarecorder;
	private Timer mTimer;// 计时器,记录录音时间
	int i = 0;

	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int minutes = i / 60;
			int hours = minutes / 60;
			int seconds = i % 60;
			minutes = minutes % 60;
			startTimeTv.setText(String.format("%02d:%02d:%02d", hours, minutes, seconds));
		}
	};

	public AmrUtils(TextView startTimeTv, Context myContext) {
		this.startTimeTv = startTimeTv;
		this.myContext = myContext;
		this.startTimeTv.setText("00:00:00");
	}

	/** 开始录音 */
	public void recordChat(String path) {
		mediarecorder = new MediaRecorder();
		mediarecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mediarecorder.setOutputFormat(MediaRecorder.OutputFormat.RAW_AMR);
		mediarecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mediarecorder.setOutputFile(path);
		try {
			mediarecorder.prepare();
			mediarecorder.start();
		} catch (IOException e) {
			e.printStackTrace();
			mediarecorder.release();
			mediarecorder = null;
			Toast.makeText(myContext, "录音失败", Toast.LENGTH_SHORT).show();
		}
		isRecording = true;
		i = 0;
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
		if (mediarecorder != null) {
			try {
				mediarecorder.stop();
			} catch (RuntimeException e) {
				// 录音时间太短时stop会抛异常
			}
			mediarecorder.release();
			mediarecorder = null;
		}
		isRecording = false;
	}

	/** 停止 timer，可重复调用 */
	public void cancelRecord() {
		isRecording = false;
		if (mediarecorder != null) {
			mediarecorder.release();
			mediarecorder = null;
		}
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}
}
