/*
 * Sends message 0 to the handler once more than 700 ms pass after the latest StartTimer call. Each
 * call records the start time and replaces the pending task with one polling every 20 ms on the
 * Timer thread; it sends once, then cancels itself.
 */
package com.tallenex.android.handwrite;

import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

public class TimerUtils {
	private Timer mTimer;
	private Handler mHandler;
	private MyTimerTask mTimerTask;
	private long start = 0;
	private long end = 0;

	public TimerUtils(Handler mHandler) {
		this.mHandler = mHandler;
		mTimer = new Timer();
	}

	public void StartTimer() {
		start = System.currentTimeMillis();
		if (mTimer != null) {
			if (mTimerTask != null) {
				mTimerTask.cancel();
			}
			mTimerTask = new MyTimerTask();
			mTimer.schedule(mTimerTask, 0, 20);
		}
	}

	class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			end = System.currentTimeMillis();
			if ((end - start) > 700) {
				mHandler.sendEmptyMessage(0);
				if (mTimerTask != null) {
					mTimerTask.cancel();
				}
			}
		}
	}
}
