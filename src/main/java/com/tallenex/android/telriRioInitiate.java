/*
 * Launch activity: it checks that external storage is mounted, prepares the app folders and
 * bundled database files, then decides where the user goes next. After one second a timer either
 * asks once whether to add a home-screen shortcut or runs the automatic login directly. The login
 * reads saved credentials from shared preferences, checks them against the local user table and
 * tries a two-step server login. It falls back to the locally stored user when the network or
 * server gives no answer. Results are published through static fields on Setting and
 * InfoConstants, which later screens read.
 */
package com.tallenex.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.telririo.database.telriRioDatabase;
import com.tallenex.android.functionnav.NavGroupAct;
import com.tallenex.android.main.MainActivity;
import com.tallenex.data.LoginInfo;
import com.tallenex.data.User;
import com.tallenex.database.DatabaseRobot;
import com.tallenex.network.Agent;
import com.tallenex.network.CheckNetwork;
import com.tallenex.network.HttpException;
import com.tallenex.network.Response;
import com.tallenex.rsync.CreateDefaultNote;
import com.tallenex.utils.InfoConstants;
import com.tallenex.utils.MD5Util;
import com.tallenex.utils.Setting;
import com.tallenex.utils.SharedPreUtils;
import com.tallenex.utils.asyncimg.initUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.w3c.dom.Element;

public class telriRioInitiate extends Activity {

	private static final String TAG = "telriRioInitiate";
	/**
	 * Application object; it must be assigned before checkEnvironment runs, because detectNetwork
	 * writes networkType into it.
	 */
	private telriRioApplication iApp = null;
	private SharedPreferences iPre = null;
	private Agent agent = null;
	private CheckNetwork online = null;
	/**
	 * Only created when storage checks pass and the activity was not opened for a shared note;
	 * autoLogin relies on it being non-null.
	 */
	private DatabaseRobot idb = null;
	private AlertDialog aDialog = null;
	private TimerTask totalTimeTask = null;
	private Timer controlerTimer = null;
	
	private static final int REQUEST_CODE_LAUNCH_ACTIVITY = 0;
	/**
	 * RESULT_FIRST_USER is 1, so this result code is 2; handleLoggedOut returns it to a calling
	 * activity.
	 */
	private static final int RESULT_LOGOUT = RESULT_FIRST_USER + 1;

	/**
	 * Cleared by checkEnvironment when storage is not mounted; onCreate then skips opening the
	 * database and scheduling the timer.
	 */
	private boolean ok = true; // 系统环境是否通过，默认通过

	/**
	 * Created during activity construction, so it runs on the main thread. It only receives
	 * message 0, sent by autoLogin when reading the user from the database throws.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				File file = new File(Setting.OLD_DB_NAME); // 删除旧版本数据库文件
				if (file.exists()) {
					file.delete();
				}
				Toast.makeText(telriRioInitiate.this, "版本升级完成啦，请重新启动程序^_^", 1000)
						.show();
			} catch (Exception e) {
				Toast.makeText(telriRioInitiate.this, "程序未正确安装，请卸载后重新安装！",
						1000).show();
			}
		}
	};

	/**
	 * Handles message 10 from the timer thread so the dialog is built on the main thread. Both
	 * buttons store "kuaijie" as true, so the prompt appears only once unless preferences are
	 * cleared.
	 */
	Handler shortcutHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:
				aDialog = new AlertDialog.Builder(telriRioInitiate.this).setTitle("温馨提示")
						.setMessage("是否要在桌面创建'微笔记'的快捷方式").setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										SharedPreferences.Editor sp = iPre
												.edit();
										sp.putBoolean("kuaijie", true);
										sp.commit();
										// addShortcut finishes by starting the background login,
										// so this branch does not call autoLoginInBackground
										// itself.
										addShortcut(telriRioInitiate.this);
									}

								}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								SharedPreferences.Editor sp = iPre
										.edit();
								sp.putBoolean("kuaijie", true);
								sp.commit();
								aDialog.dismiss();
								autoLoginInBackground();
							}

						}).show();
				// Back cannot dismiss the dialog, so one of the two buttons always runs; each path
				// leads to the login.
				aDialog.setCancelable(false);
				break;
			}
			super.handleMessage(msg);
		}
	};
	
    @Override  
    protected void onPause() {  
        super.onPause();  
        // Umeng analytics session tracking is paired with onResume.
        MobclickAgent.onPause(this);  
    }  
    @Override  
    protected void onResume() {  
        super.onResume();  
        MobclickAgent.onResume(this);  
    } 
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);  
		MobclickAgent.updateOnlineConfig(this);
		// Width and height go into a display string, for example 480 and 800 give "屏幕分辨率为:480 *
		// 800" with a leading tab.
		telriRioApplication.getInstance().addActivity(this);
		setContentView(R.layout.main);
		
		DisplayMetrics dm=new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);  
 
		InfoConstants.FENBIANLV = "	屏幕分辨率为:"+dm.widthPixels+" * "+dm.heightPixels;
		InfoConstants.SCGRRENWIDTH = dm.widthPixels;
       
		
		iApp = (telriRioApplication)getApplicationContext();
		agent = iApp.agent;
		iPre = telriRioApplication.iPref;
		online = new CheckNetwork(this);

		// checkEnvironment may call finish(), but onCreate keeps going; the ok flag is what stops
		// the database and timer setup below.
		checkEnvironment();
		setDisplaySize();
		// An is_first extra of 1 forwards the a_path extra to ReceiveShareNoteAct and closes this
		// screen, so no login runs in that case.
		if(getIntent().getIntExtra("is_first", 0) == 1){
			Intent intent = new Intent(this,ReceiveShareNoteAct.class);
			intent.putExtra("a_path", getIntent().getStringExtra("a_path"));
			this.startActivity(intent);
			this.finish();
		}else{
				if (ok) {
					idb = new DatabaseRobot(telriRioDatabase.getInstance());
					doTimerTask();
				}
		}
		//微信分享
		IWXAPI api = WXAPIFactory.createWXAPI(this, null);
		api.registerApp("WX_APP_ID_PLACEHOLDER");
	}

	private void setDisplaySize() {
		DisplayMetrics dm=new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);  
		
		Setting.disW = dm.widthPixels;
		Setting.disH = dm.heightPixels;
		Setting.disD = dm.density;	
	}

	/**
	 * Steps run in order: network info, storage check, then folders, database copy and default
	 * notes. copyDatabase depends on the directory paths that createFiles sets.
	 */
	private void checkEnvironment() {

		detectNetwork();

		// check whether Sdcard is ready
		String sd = Environment.getExternalStorageState();
		if (!sd.equals(android.os.Environment.MEDIA_MOUNTED)) {
			ok = false;
			Toast.makeText(this.getApplicationContext(),
					R.string.Error_sdcard_not_found, Toast.LENGTH_SHORT).show();
			finish();
		}

		if (ok) {
			createFiles();
			copyDatabase();
			//检查数据库记录是否正常
			CreateDefaultNote cNote = new CreateDefaultNote();
			cNote.insertDefaultNote();
		}
	}	
	
	protected boolean checkIsLogedIn() {
		if (agent.isLoggedIn()) {
			handleLoggedOut();
			return false;
		}
		return true;
	}	
	
	/**
	 * When another activity started this one, RESULT_LOGOUT is returned to it. When this is the
	 * task root, login() launches an activity first. Either way this activity finishes.
	 */
	protected void handleLoggedOut() {
		if (!isTaskRoot()) {
			setResult(RESULT_LOGOUT);
		} else {
			login();
		}
		finish();
	}

	public void logout() {
		// clear() removes every preference, including "logined", the saved credentials and
		// "kuaijie", so the shortcut prompt can appear again.
		SharedPreferences.Editor sp = iPre.edit();
		sp.clear();
		sp.commit();
		handleLoggedOut();
	}
	
	/** autoLogin calls the server, so it runs off the UI thread as from the timer. */
	private void autoLoginInBackground() {
		new Thread() {
			public void run() {
				autoLogin();
			}
		}.start();
	}

	/**
	 * Runs on the timer thread or on a background thread, never on the main thread. Every path
	 * ends by finishing this activity, except that a successful or offline login starts no screen
	 * when "ifislock" is true.
	 */
	private void autoLogin(){
		// No saved login. An isFirstLogin value of "false" enters guest mode as user 0. Any other
		// value opens NavGroupAct after the default categories are written.
		if(!iPre.getBoolean("logined", false)){
			String isFirst = SharedPreUtils.getSharePre(this, "com.tallenex.android_preferences", "isFirstLogin");
			if(isFirst.equals("false")){
				Intent intent = new Intent();
				Setting.USER_ID = 0;
				Setting.USERNAME = "体验用户";
				Setting.USERICON = "default";
				InfoConstants.LoginState = false;
				intent.setClass(telriRioInitiate.this, MainActivity.class);
				Bundle myBundle = new Bundle();
				myBundle.putString("FLAG", "telririo");
				intent.putExtras(myBundle);
				startActivity(intent);
				MobclickAgent.onEvent(this, "tiyanLogin");
			}else{
				NavGroupAct.VIEW_COUNT = 6;
				Intent intent = new Intent();
				intent.setClass(this, NavGroupAct.class);
				Bundle myBundle = new Bundle();
				myBundle.putString("FLAG", "telririo");
				intent.putExtras(myBundle);
				//设置默认分类到数据库
				initUtils initc = new initUtils(this);
				initc.initDefaultCategory();
				startActivity(intent);
			}
			this.finish();
			return;
		}
		String username = iPre.getString("username", "");
		String password = iPre.getString("password", "");
		User user = null;
		try {
			// A lookup failure is sent to the main-thread handler as message 0, which deletes the
			// old database file and shows a toast.
			user = idb.getTelriRioUser(username);
		} catch (Exception e) {
			handler.sendEmptyMessage(0);
			this.finish();
			return;
		}
		// A missing local user or a stored password that does not match the saved one drops to
		// guest mode rather than to the login screen.
		if (user == null || !password.equals(user.password)) {
			//直接进入软件，体验模式
			Intent intent = new Intent();
			Setting.USER_ID = 0;
			Setting.USERNAME = "体验用户";
			Setting.USERICON = "default";
			InfoConstants.LoginState = false;
			intent.setClass(telriRioInitiate.this, MainActivity.class);
			Bundle myBundle = new Bundle();
			myBundle.putString("FLAG", "telririo");
			intent.putExtras(myBundle);
			MobclickAgent.onEvent(this, "tiyanLogin");
			startActivity(intent);
			finish();
			return;
		}
		try {
			
		    //获取ckey
			String ckey = UUID.randomUUID().toString();
			Response prelogin = agent.prelogin(ckey);
			// Offline fallback: with no network or no prelogin reply, the user is signed in from
			// the local record and no session key is stored.
			if(!online.online() || prelogin == null){
				Setting.USER_ID = user.user_id;
				Setting.USERICON = user.picture;
				SharedPreferences.Editor sp = iPre.edit();
				sp.putString("username", username);
				sp.putString("password", user.password);
				sp.commit();
				// "ifislock" true skips recording userId/isLog and starting MainActivity; the
				// activity still finishes at the end.
				if(!iPre.getBoolean("ifislock", false)){
					SharedPreferences.Editor spf = iPre.edit();
					spf.putInt("userId", user.user_id);
					spf.putBoolean("isLog", true);
					spf.commit();   
					Intent intent = new Intent(this, MainActivity.class);
					MobclickAgent.onEvent(this, "nomalLogin");
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			}
			else{
				// The server token has its newlines removed and is hashed together with the
				// password. For example, token "abc" and password "p" give the MD5 of "abc-p".
				String token = prelogin.asString().replace("\n", "");
				String loginHash = MD5Util.encrypt(token + "-" + password);
				Response response = agent.login(username, loginHash, ckey);
				// A null login reply is handled like the prelogin fallback, using the local user
				// record.
				if(!online.online() || response == null){
					Setting.USER_ID = user.user_id;
					Setting.USERICON = user.picture;
					SharedPreferences.Editor sp = iPre.edit();
					sp.putString("username", username);
					sp.putString("password", user.password);
					sp.commit();
					if(!iPre.getBoolean("ifislock", false)){
						SharedPreferences.Editor spf = iPre.edit();
						spf.putInt("userId", user.user_id);
						spf.putBoolean("isLog", true);
						spf.commit();   
						Intent intent = new Intent(this, MainActivity.class);
						MobclickAgent.onEvent(this, "nomalLogin");
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				}else {

					// Only the first loginInfo element of the XML reply is read. Any result code
					// other than 1 sends the user to LoginActivity.
					Element root = (Element) response.asDocument().getElementsByTagName(
							"loginInfo").item(0);
					LoginInfo loginInfo = LoginInfo.create(root);
					// 1 means the login succeeded
					if (1 != loginInfo.result.code) {
						Intent intent = new Intent();
						intent.setClass(this, LoginActivity.class);
						Bundle myBundle = new Bundle();
						myBundle.putString("FLAG", "telririo");
						intent.putExtras(myBundle);
						startActivity(intent);
						finish();
						return;
					}
					// Stores the server's copy of the user locally; the name says the last sync
					// time is left unchanged.
					idb.getDB().updateUserWithNotLastSyncTime(loginInfo.user, password);// 这条操作为了更新用户信息

					// The session key from the server is set on the shared agent and saved through
					// the application, so later requests use it.
					agent.setSession(loginInfo.user.user_id, loginInfo.skey);
					iApp.saveAgent(agent);
					
					// Fills the static login state that other screens read, including the default
					// category and share count.
					Setting.DEFAULT_CATEGORY_ID = loginInfo.user.default_category_id;
					Setting.USER_SHARE = loginInfo.shareCount;
					Setting.USER_ID = loginInfo.user.user_id;
					Setting.USERNAME = username;
					Setting.PASSWORD = password;
					Setting.SKEY = loginInfo.skey;
					Setting.USERICON = loginInfo.user.picture;
					SharedPreferences.Editor sp = iPre.edit();
					// The session key is stored next to the credentials so it persists across
					// launches.
					sp.putString("session_key", loginInfo.skey);
					sp.putString("username", username);
					sp.putString("password", user.password);
					sp.commit();
					if(!iPre.getBoolean("ifislock", false)){
						SharedPreferences.Editor spf = iPre.edit();
						spf.putInt("userId", user.user_id);
						spf.putBoolean("isLog", true);
						spf.commit();   
						Intent intent = new Intent(this, MainActivity.class);
						MobclickAgent.onEvent(this, "nomalLogin");
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				}
			}

		} catch (HttpException e) {
			e.printStackTrace();
			// an unreadable server reply: the user logs in on the login screen
			startActivity(new Intent(this, LoginActivity.class));
		}
		finish();
	}

	/**
	 * Returns the external storage root path when the card is mounted.
	 */
	public String getSDPath() {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();// 获取跟目录
		}
		return sdDir.toString();

	}	
	
	private void login() {
		// Starts an activity for result by action string, using REQUEST_CODE_LAUNCH_ACTIVITY.
		android.content.Intent intent = new android.content.Intent("com.tallenex.android.telriRioInitiate");
		startActivityForResult(intent, REQUEST_CODE_LAUNCH_ACTIVITY);
	}
	
	public void detectNetwork() {

		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null) {
			if (!activeNetInfo.isAvailable()) {
			}
		}
		// The mobile network's extra info, or null on devices with no mobile network, is stored on
		// the application as networkType.
		NetworkInfo mobNetInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// devices without a mobile radio have no mobile network info
		iApp.networkType = mobNetInfo != null ? mobNetInfo.getExtraInfo() : null;
	}	
	
	/**
	 * Creates the app root and its image, database, attachment, thumbnail and resource folders
	 * under external storage. Each *_DIR_PATH field on Setting is assigned only when its folder is
	 * newly created; otherwise it keeps its existing value. Returns false only when an exception
	 * is caught, after showing a toast.
	 */
	private boolean createFiles() {
		boolean ok = false;

		try {
			File sdcardDir = Environment.getExternalStorageDirectory();

			// root dir creation
			File rootDir = new File(sdcardDir, Setting.DIR_NAME);
			if (!rootDir.exists()) {
				rootDir.mkdir();
			}
			
			// image dir creation
			File imageDir = new File(rootDir.getAbsolutePath() + '/'+ Setting.IMAGE_DIR);
			if (!imageDir.exists()) {
				imageDir.mkdir();
				Setting.IMAGE_DIR_PATH = imageDir.getAbsolutePath() + '/';
			}
			// database dir creation
			File databaseDir = new File(rootDir.getAbsolutePath() + '/'+ Setting.DB_DIR);
			if (!databaseDir.exists()) {
				databaseDir.mkdir();
				Setting.DB_DIR_PATH = databaseDir.getAbsolutePath() + '/';
			}
			// attachment dir creation
			File attachmentDir = new File(rootDir.getAbsolutePath() + '/'+ Setting.ATTACHMENT_DIR);
			if (!attachmentDir.exists()) {
				attachmentDir.mkdir();
				Setting.ATTACHMENT_DIR_PATH = attachmentDir.getAbsolutePath() + '/';
			}
			// thumbnail dir creation
			File thumbnailDir = new File(rootDir.getAbsolutePath() + '/'+ Setting.THUMBNAIL_DIR);
			if (!thumbnailDir.exists()) {
				thumbnailDir.mkdir();
				Setting.THUMBNAIL_DIR_PATH = thumbnailDir.getAbsolutePath() + '/';
			}
			// resource dir creation
			File resourceDir = new File(rootDir.getAbsolutePath() + '/' + Setting.RESOURCE_DIR);
			if (!resourceDir.exists()) {
				resourceDir.mkdir();
			}

			ok = true;
		} catch (Exception e) {
			Toast.makeText(this.getApplicationContext(),
					R.string.Error_root_file_not_create, Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}

		return ok;
	}
	
	/**
	 * Copies three raw resources into the database folder: the main database, words.dic and
	 * chars.dic. A file is copied only when it does not yet exist, so an existing copy is never
	 * overwritten.
	 */
	private void copyDatabase() {
		// check database dir
		File dir = new File(Setting.DB_DIR_PATH);
		if (!dir.exists()) { dir.mkdir(); }

		// check telririo database
		File dbFile = new File(Setting.DB_DIR_PATH + Setting.DB_NAME);
		if (!dbFile.exists()) {
			try {
				InputStream in = this.getResources().openRawResource(R.raw.telririo);
				FileOutputStream out = new FileOutputStream(dbFile);
				byte[] buffer = new byte[8192];
				int count = 0;
				// Copies 8192-byte chunks until read returns a count of 0 or less.
				while ((count = in.read(buffer)) > 0) {
					out.write(buffer, 0, count);
				}
				out.close();
				in.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// check WORDS database
		File wordsFile = new File(Setting.DB_DIR_PATH + "words.dic");
		if (!wordsFile.exists()) {
			try {
				InputStream in = this.getResources().openRawResource(R.raw.words);
				FileOutputStream out = new FileOutputStream(wordsFile);
				byte[] buffer = new byte[8192];
				int count = 0;
				while ((count = in.read(buffer)) > 0) {
					out.write(buffer, 0, count);
				}
				out.close();
				in.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// check CHARS database
		File charsFile = new File(Setting.DB_DIR_PATH + "chars.dic");
		if (!charsFile.exists()) {
			try {
				InputStream in = this.getResources().openRawResource(R.raw.chars);
				FileOutputStream out = new FileOutputStream(charsFile);
				byte[] buffer = new byte[8192];
				int count = 0;
				while ((count = in.read(buffer)) > 0) {
					out.write(buffer, 0, count);
				}
				out.close();
				in.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs once, one second after scheduling, on the Timer's own thread. The prompt is shown only
	 * when the launcher has no shortcut with the app's title and the user has not answered before;
	 * otherwise autoLogin runs directly on the timer thread.
	 */
	private void doTimerTask() {
		controlerTimer = new Timer();
		totalTimeTask  = new TimerTask() {			
			@Override
			public void run() {
				if(!hasShortcut(telriRioInitiate.this) && !iPre.getBoolean("kuaijie", false)){
					shortcutHandler.sendEmptyMessage(10);
				}else{
					autoLogin();
				}
			}
		};
		
		controlerTimer.schedule(totalTimeTask,  1000);
	}	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	/**
	 * Broadcasts a launcher install request named after the app. The "duplicate" extra is false,
	 * and the launch intent targets this activity by package plus ".telriRioInitiate". A
	 * confirmation toast appears only up to API 11 (HONEYCOMB), then the background login starts.
	 */
	private void addShortcut(Context cx) { 
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT"); 
		shortcut.putExtra("android.intent.extra.shortcut.NAME",getString(R.string.app_name)); 
		shortcut.putExtra("duplicate", false); 
		Intent intent = new Intent(Intent.ACTION_MAIN); 
		intent.addCategory(Intent.CATEGORY_LAUNCHER); 
		intent.setComponent(new ComponentName(getPackageName(),  
				getPackageName() + "." + "telriRioInitiate")); 
		shortcut.putExtra("android.intent.extra.shortcut.INTENT", intent); 
		Parcelable icon = Intent.ShortcutIconResource.fromContext(this,  
				R.drawable.weibiji_120); 
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon); 
		sendBroadcast(shortcut); 
		if( android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.HONEYCOMB){
			displayToast("手迹Pro桌面快捷方式创建成功");
		}
		autoLoginInBackground();
	} 
	
	/**
	 * Asks the launcher to remove a shortcut matched by the app label and launch intent. If the
	 * label lookup throws, the name extra is null.
	 */
	private void delShortcut(Context cx){   
	    Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");   
	    //获取当前应用名称  
	    String title=null;  
	    try{  
	        PackageManager pm = cx.getPackageManager();  
	        title = pm.getApplicationLabel(  
	        pm.getApplicationInfo(cx.getPackageName(),  
	        PackageManager.GET_META_DATA)). toString();  
	    }catch (Exception e){}  
	    //快捷方式名称  
	    shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);  
	    Intent shortcutIntent = cx.getPackageManager().getLaunchIntentForPackage(cx.getPackageName());  
	    shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);   
	    cx.sendBroadcast(shortcut);   
	}	
	
	/**
	 * Looks up the app label, then queries the launcher favorites provider for rows with that
	 * title. Before API 8 (FROYO) the older launcher authority is queried, otherwise launcher2.
	 * Returns true only when the cursor is non-null and holds at least one row.
	 */
	private boolean hasShortcut(Context cx){  
	    boolean result=false;  
	    //获取当前应用名称  
	    String title=null;  
	    try{  
	        PackageManager pm = cx.getPackageManager();  
	        title = pm.getApplicationLabel(  
	        pm.getApplicationInfo(cx.getPackageName(),  
	        PackageManager.GET_META_DATA)). toString();  
	    }catch (Exception e){}  
	      
	    String uriStr;  
	    if ( android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.FROYO) {  
	        uriStr = "content://com.android.launcher.settings/favorites?notify=true";  
	    } else {  
	        uriStr = "content://com.android.launcher2.settings/favorites?notify=true";  
	    }  
	    final Uri CONTENT_URI = Uri.parse(uriStr);  
	    final Cursor c = cx.getContentResolver().query(CONTENT_URI, null,  
	    "title=?",new String[]{title}, null);  
	    if (c != null && c.getCount()>0) {  
	        result = true;  
	    }  
	    return result;  
	}
	
	public void displayToast(String str){
		// The duration is passed straight to makeText as the int 1000.
		Toast toast = Toast.makeText(telriRioInitiate.this, str, 1000);
		toast.show();
	}	
}
