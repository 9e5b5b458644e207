/*
 * Application singleton that sets up the app process. On start it installs the crash handler and
 * loads settings. On first install it wipes the external app directory and saves defaults;
 * otherwise it reads the stored settings. It also records the mobile network's extra info, sends
 * stored crash reports when online, and creates the web Agent. It keeps activity references for
 * other screens: mList, which exit() finishes as a whole, and friendActList, a list of friend
 * screens capped at twelve.
 */
package com.tallenex.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.tallenex.network.Agent;
import com.tallenex.network.CheckNetwork;
import com.tallenex.utils.Setting;

import java.io.File;
import java.util.ArrayList;

public class telriRioApplication extends Application{
	public static CrashHandler crashHandler;
	public static SharedPreferences iPref = null;
	public Agent agent = null;
	private static telriRioApplication instance;
	public Context mContext = null;
	public boolean online = false;
	
	private static final String TAG = "telriRioApplication";
	public String networkType = null;
	
	public String skey = "";
	
	boolean onSync = false;
	
	/**@存储部分activity的引用**/
	private Activity mainAct = null;
	private Activity FriendAct = null;
	/**
	 * Filled by setFriendActList, shrunk by removeLastOfList, and emptied by
	 * removeAllOfFriendList.
	 */
	private ArrayList<Activity> friendActList = new ArrayList<Activity>();
	private Activity searchListAct = null;
	private Activity otherNoteAct = null;
	
	/** @记录已经打开的activity **/
	public ArrayList<Activity> mList = new ArrayList<Activity>();
	
	@Override
	public void onCreate() {
		
		super.onCreate();
		
		this.mContext = getApplicationContext();
		crashHandler = CrashHandler.getInstance();
		crashHandler.init(mContext);
		
		this.iPref = PreferenceManager.getDefaultSharedPreferences(this);
		// A missing flag reads as false, so this branch marks a first run. Leftover files are
		// deleted before the defaults are written.
		if(!iPref.getBoolean(Setting.SHARED_PREF_INSTALLED, false)) {
			cleanup();
			Setting.save(iPref);
		}else{
			Setting.read(iPref);
		}
		
		// detect the type of network
		detectNetwork();
		// a crash report kept while offline is mailed once the network is up
		if (new CheckNetwork(mContext).online()) {
			crashHandler.sendoldPreviousReportsToServer();
		}
		
		agent = new Agent();
		// Assigned last, so getInstance() returns null until onCreate has finished.
		instance = this;
	}
	
	public Activity getMainAct() {
		return mainAct;
	}

	public void setMainAct(Activity mainAct) {
		this.mainAct = mainAct;
	}
	
	public Activity getFriendAct() {
		return FriendAct;
	}

	public void setFriendAct(Activity friendAct) {
		FriendAct = friendAct;
	}
	
	/**@存取已经创建的好友界面，超过12个时关闭最早的一个**/
	public void setFriendActList(Activity actfriend){
		// With 11 entries the new one is simply added. With 12, the entry at index 0 is finished
		// but stays in the list until it calls removeLastOfList, so the list can briefly hold 13.
		if(friendActList.size() < 12){
			friendActList.add(actfriend);
		}else{
			friendActList.get(0).finish();
			friendActList.add(actfriend);
		}
	}
	
	/**@好友界面移除自身**/
	public void removeLastOfList(Activity ac){
		friendActList.remove(ac);
	}
	
	/**@关闭全部好友界面**/
	public void removeAllOfFriendList(){
		// Finishes every stored friend screen first, then empties the list in one step.
		for(int i = 0; i < friendActList.size(); i++){
			friendActList.get(i).finish();
		}
		friendActList.clear();
	}
	
	public Activity getSearchListAct() {
		return searchListAct;
	}

	public void setSearchListAct(Activity searchListAct) {
		this.searchListAct = searchListAct;
	}
	
	public Activity getOtherNoteAct() {
		return otherNoteAct;
	}

	public void setOtherNoteAct(Activity otherNoteAct) {
		this.otherNoteAct = otherNoteAct;
	}
	
	public void detectNetwork(){
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if(info != null && !info.isAvailable()){
		}
		
		// For mobile data, the extra info of the network is the APN name.
		NetworkInfo mobNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// devices without mobile data have no such network info
		networkType = mobNetInfo != null ? mobNetInfo.getExtraInfo() : null;
	}
	
	public Agent getWebAgent() {
		return this.agent;
	}

	public void saveAgent(Agent agent) {
		this.agent = agent;
	}
	
	private void cleanup() {
		Log.i(TAG, "clear the enviroment");
		
		try {
			// Throws, and so shows the toast, when external storage cannot be reached.
			File sdcarddir = Environment.getExternalStorageDirectory();
			File root = new File(sdcarddir, Setting.DIR_NAME);
			if(root.exists()) {
				deleteTree(root);
			}
		}catch (Exception e) {
			Toast.makeText(getApplicationContext(), R.string.Error_root_file_not_create, Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}
	
	// delete a directory tree
		private void deleteTree(File path) { // called recursively only by
												// cleanup()
			File[] list = path.listFiles();
			for (int i = 0; i < list.length; i++) {
				File file = list[i];
				// Subdirectories are emptied recursively first, because File.delete() does not
				// remove a directory that still has contents.
				if (file.isDirectory()) {
					deleteTree(file);
				}
				file.delete();
			}
			// Removed last, once everything inside it is gone.
			path.delete(); // delete the dir
		}
		
		public static telriRioApplication getInstance() {
			return instance;
		}
		public void addActivity(Activity activity) {
			mList.add(activity);
		}
		public void exit() {
			try {
				// Null entries are skipped. Any exception ends the loop and is printed rather than
				// rethrown.
				for (Activity activity : mList) {
					if (activity != null) {
						activity.finish();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		  @Override
		  public void onLowMemory() {
		     super.onLowMemory();
		     // This only asks the VM to collect garbage; it does not force a collection.
		     System.gc();
		  }
}
