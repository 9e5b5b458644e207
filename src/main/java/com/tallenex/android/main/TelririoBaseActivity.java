/*
 * A base activity that hides the title bar, reports resume and pause to an analytics agent, and
 * tracks in a static flag whether the app is in the foreground. When the app returns to the
 * foreground and the SRCEEN_LOCK preference is set, it opens ScreenBaseActivity. It also registers
 * a screen-off receiver that opens the same activity whenever the screen turns off while the lock
 * is enabled.
 */
package com.tallenex.android.main;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;

import com.tallenex.android.telriRioApplication;
import com.tallenex.utils.Setting;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class TelririoBaseActivity extends Activity {
	/**
	 * Shared by every activity built on this class. onStop sets it false when the app leaves the
	 * foreground, and the next onResume sets it true and runs the lock check once.
	 */
	public static boolean isActive = false;
	
	public Context context = null;
	public SharedPreferences iPre = null;

	private BroadcastReceiver receiver = null;
	private IntentFilter filter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		iPre = telriRioApplication.iPref;
	}

	public void onStop() {
		super.onStop();
		
		// It is only marked inactive when no process of this package has foreground importance and
		// Setting.isMyApp is true.
		if (isAppOnForeground() == false && Setting.isMyApp) {
			isActive = false;
			System.out.println("进入后台");
		}
	}
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Sets the flag that onStop requires before it can mark the app inactive.
		Setting.isMyApp=true;
	}
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this.context);
		
		// Runs only on the first resume after the app went to the background, so moving between
		// the app's own activities does not reopen the lock.
		if (!isActive) {
			System.out.println("进入前台");
			isActive = true;
			
			if (iPre.getBoolean("SRCEEN_LOCK", false)) {
				startActivity(new Intent(this.getApplicationContext(), ScreenBaseActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			}
			
			setLockListener();
		}
	}
	
	public void setLockListener() {
		if (filter == null) {
			filter = new IntentFilter();
		}
		// On repeat calls this only adds the same screen-off action again to the existing filter.
		filter.addAction(Intent.ACTION_SCREEN_OFF);		
		
	    // The receiver is created and registered once, until clearLockListener removes it; later
	    // calls only add the screen-off action to the existing filter.
	    if (receiver == null) {
	    	receiver = new BroadcastReceiver() {
	    		@Override
		        public void onReceive(Context context, Intent intent) {
	    			String action = intent.getAction();
	    			if (Intent.ACTION_SCREEN_OFF.equals(action)) {
	    				if (iPre.getBoolean("SRCEEN_LOCK", false)) {
	    					System.out.println("屏幕锁启动");
	    					startActivity(new Intent(getApplicationContext(), ScreenBaseActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	    				}
	    			}
		        }
		    };		
		    registerReceiver(receiver, filter); 
	    }
	}
	
	public void clearLockListener() {
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
	}
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this.context);
	}
	
	/**
	 * Scans the running processes for one named after this package with foreground importance; if
	 * the system returns no list, the answer is false.
	 */
	public boolean isAppOnForeground() {
        boolean isOnForeground = false;
        
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return isOnForeground;
        
        for (RunningAppProcessInfo appProcess : appProcesses) {
		    if (appProcess.processName.equals(packageName) &&
		               appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
		    	isOnForeground = true;
		    	break;
		    }
        }
        return isOnForeground;
	}
}
