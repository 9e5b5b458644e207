/*
 * Settings screen for note sync, screen lock, call recording and Sina Weibo binding, which also
 * shows the app version and reacts to update-check results. Clicks on the checkboxes go to
 * onClick, which opens CustomDialog.tiyandialog when InfoConstants.LoginState is false and
 * otherwise posts numeric codes to handler. The handler writes the matching flag into the shared
 * preferences iPre, starts the sync service or shows confirmation dialogs. A second handler, hand,
 * handles update codes using the binder obtained by binding DownloadService in onCreate. Screen
 * lock and Weibo binding complete in onActivityResult and AuthDialogListener, and onResume
 * re-derives the Weibo checkbox from the stored token.
 */
package com.tallenex.android;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tallenex.android.main.TelririoBaseActivity;
import com.tallenex.android.main.ScreenBaseActivity;
import com.tallenex.keep.AccessTokenKeeper;
import com.tallenex.network.CheckNetwork;
import com.tallenex.services.DownloadService;
import com.tallenex.utils.CustomDialog;
import com.tallenex.utils.InfoConstants;
import com.tallenex.utils.Setting;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.sso.SsoHandler;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Implements OnClickListener itself, so the checkboxes wired in initUi share one click method that
 * switches on the view id.
 */
public class SettingSyncAct extends TelririoBaseActivity implements OnClickListener {
	/**
	 * Same instance as telriRioApplication.iPref. Every preference read and write in this screen
	 * goes through it.
	 */
	private SharedPreferences iPre;
	private CheckNetwork online = null;
	ImageButton weboBtn = null;
	private Button syncRightnowBtn = null;
	private ProgressBar syncProgressBar = null;
	private CheckBox loginSyncBtn = null;
	private CheckBox autoSyncBtn = null;
	private CheckBox wifeSyncBtn = null;
	private CheckBox callRecordBtn = null;
	private CheckBox srceenLockBtn = null;
	private CheckBox weiboBtn = null;
	private ImageView weiboiv = null;
	private ImageView renreniv = null;
	private ImageView tencentiv = null;
	private ImageView qqiv = null;
	private TextView lastSyncTime = null;
	private TextView versionName = null;
	
	private ImageButton feedbackButton = null;
	private ImageButton moreButton = null;
	/**
	 * Null until onServiceConnected runs, which happens asynchronously after bindService in
	 * downNewApkService. Case 0 of hand dereferences it.
	 */
	private DownloadService.DownloadBinder binder;
	private ProgressDialog settingpd;
	private ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			binder = (DownloadService.DownloadBinder) service;
		}
	};
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 1:
				// The key is prefixed with Setting.USER_ID, so each account keeps its own last
				// sync time. An empty or missing value leaves the layout's default text in place.
				String lastSnycTime = iPre.getString(Setting.USER_ID+"LOCAL_SNYC_TIME", "");
				if (lastSnycTime != null && !"".equals(lastSnycTime)) {
					lastSyncTime.setText(lastSnycTime);
				}

				break;
			case 3: // 立即同步
				// SNYC_TYPE_WIFE defaults to true, so with nothing stored, sync is WiFi-only. For
				// example, on mobile data with the default, only a toast appears and no service
				// starts.
				if (iPre.getBoolean("SNYC_TYPE_WIFE", true) && !online.isWifiActive()) {
					displayToast("当前没有连接至WiFi，无法同步哟 : (");
				} else {
					// The bar stays visible until synccast receives the end broadcast.
					syncProgressBar.setVisibility(View.VISIBLE);
					startService(new Intent(context, com.tallenex.services.SyncService.class));
				}
				break;
			// Codes 4 to 9 arrive from onClick in on/off pairs: 4/5 for WiFi-only, 6/7 for auto
			// sync and 8/9 for sync on login. Each pair commits immediately.
			case 4:
				SharedPreferences.Editor editor = iPre.edit();
				editor.putBoolean("SNYC_TYPE_WIFE", true);
				editor.commit();
				break;
			case 5:
				SharedPreferences.Editor editorwifwsync = iPre.edit();
				editorwifwsync.putBoolean("SNYC_TYPE_WIFE", false);
				editorwifwsync.commit();
				break;
			case 6:
				SharedPreferences.Editor editorautosnycl = iPre.edit();
				editorautosnycl.putBoolean("SNYC_TYPE_AUTO", true);
				editorautosnycl.commit();
				break;
			case 7:
				SharedPreferences.Editor editorautosync = iPre.edit();
				editorautosync.putBoolean("SNYC_TYPE_AUTO", false);
				editorautosync.commit();
				break;
			case 8:
				SharedPreferences.Editor editorloginsync = iPre.edit();
				editorloginsync.putBoolean("SNYC_TYPE_LOGIN", true);
				editorloginsync.commit();
				break;
			case 9:
				SharedPreferences.Editor editoauthloginsync = iPre.edit();
				editoauthloginsync.putBoolean("SNYC_TYPE_LOGIN", false);
				editoauthloginsync.commit();
				break;
			case 10:
				// Codes 10 and 11 come from the call recording checkbox. The dialogs receive iPre
				// and handler, and this class never writes CALL_RECORD itself.
				CustomDialog.showRemindOpen(context, iPre,handler);
				break;
			case 11:
				CustomDialog.showRemindClose(context, iPre,handler);
				break;
			case 12:
				// The lock flag is stored as on before the user confirms. The negative button, or
				// result code 77 in onActivityResult, turns it back off, while result 66 keeps it
				// on.
				setSrceenCheck(true);
				AlertDialog.Builder builder2 = new AlertDialog.Builder(
						SettingSyncAct.this);
				builder2.setCancelable(false);
				builder2.setTitle("温馨提示")
						.setMessage("打开程序屏幕锁")
						.setPositiveButton("打开",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										setPassword();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
											setSrceenCheck(false);
									}
								}).create().show();

				break;
			case 13:
				// Mirrors case 12. The flag goes off first, cancel restores it, and confirming
				// calls canclePassword, which launches ScreenBaseActivity with lock_state 3.
				setSrceenCheck(false);
				AlertDialog.Builder builder3 = new AlertDialog.Builder(
						SettingSyncAct.this);
				builder3.setCancelable(false);
				builder3.setTitle("温馨提示")
						.setMessage("关闭程序屏幕锁")
						.setPositiveButton("关闭",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										canclePassword();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
											setSrceenCheck(true);
									}
								}).create().show();
				break;
			case 14:
				setSrceenCheck(false);
				break;
			case 15:
				setSrceenCheck(true);
				break;
			// quitbind resets the account and binding preferences before RegisterActivity opens
			// with login=true. finish then removes this screen from the back stack.
			case 56:
				SharedPreferences.Editor et = iPre.edit();
				quitbind(et);
				Intent intent = new Intent();
				intent.putExtra("login", true);
				intent.setClass(SettingSyncAct.this, RegisterActivity.class);
				startActivity(intent);
				finish();
				
				break;
			// Calls the application's exit() before launching LoginActivity, then finishes this
			// screen.
			case 57:
				Intent intent2 = new Intent();
				intent2.setClass(SettingSyncAct.this, LoginActivity.class);
				telriRioApplication.getInstance().exit();
				startActivity(intent2);
				finish();
				break;
			case 88:
				setNetworks();
				break;
			// No code in this class sends 90 or 119. They serve any holder of this handler, which
			// includes the CustomDialog calls.
			case 90:
				boolean callRecord = iPre.getBoolean("CALL_RECORD", false);
				callRecordBtn.setChecked(callRecord);
				break;
			case 91:
				// Sent by setSrceenCheck after every write, so the checkbox follows the stored
				// SRCEEN_LOCK value, including when a cancel reverts it.
				boolean srceenLock = iPre.getBoolean("SRCEEN_LOCK", false);
				srceenLockBtn.setChecked(srceenLock);
				break;
			case 119:
				initUi();
				break;
			}
		}
	};
	
	@SuppressLint("HandlerLeak")
	protected final Handler hand = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 0:

				// The description entry of the version info becomes the dialog text. Confirming
				// calls binder.start(); cancelling does nothing.
				String mgs = (String) binder.getVersionInfo().get(
						DownloadService.versionInfoField.description.toString());

				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("发现新的版本可更新").setMessage(mgs)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								binder.start();
							}
						}).setNegativeButton("取消", null).create().show();
				break;
			case 1:// 本程序已是最新版本
				displayToast("您当前已经是最新版本！");
				break;
			case 2:// 检测到已经有新版本正在下载中..
				displayToast("最新版本正在下载！");
				break;
			case 4:
				settingpd.dismiss();
				SettingSyncAct.this.finish();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Static, and works on an editor supplied by the caller. It clears the credentials, sets
	 * userId to 0 and resets the lock and sync flags to their defaults (WiFi-only true, others
	 * false). It also clears all third-party binding flags and tokens, sets
	 * InfoConstants.LoginState to true and commits.
	 */
	public static void quitbind(SharedPreferences.Editor et) {
		InfoConstants.LoginState = true;
		et.putString("username", null);
		et.putString("password", null);
		et.putInt("userId", 0);
		et.putBoolean("isLog", false);
		et.putBoolean("ifislock", false);
		et.putBoolean("SRCEEN_LOCK", false);
		et.putBoolean("SNYC_TYPE_LOGIN", false);
		et.putBoolean("SNYC_TYPE_AUTO", false);
		et.putBoolean("SNYC_TYPE_WIFE", true);
		et.putBoolean("renrenbind", false);
		et.putBoolean("tencentbind", false);
		et.putString("oauth_consumer_key", "");
		et.putString("access_token", "");
		et.putString("openid", "");
		et.putString("clientip", "");
		et.putString("oauth_version", "");
		et.putString("scope", "");
		et.putString("qqmAccessToken", "");
		et.putString("qqmOpenId", "");
        et.putBoolean("qqbind", false);
		et.commit();
	}
	
	private BroadcastReceiver synccast = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The action matches the IntentFilter registered in onCreate. Handling it hides the
			// progress shown by handler case 3 and restores the button label.
			if(intent.getAction().equals("end")){
				SettingSyncAct.this.syncProgressBar.setVisibility(View.GONE);
				SettingSyncAct.this.syncRightnowBtn.setText("立即同步");
			}
			
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_layout);
		telriRioApplication.getInstance().addActivity(this);
		iPre = telriRioApplication.iPref;
		context = this;
		// Created before any click, so the Weibo checkbox can build an SsoHandler from it.
		mWeibo = Weibo.getInstance("YOUR_WEIBO_APP_KEY", "http://www.notes.example");
		online = new CheckNetwork(this);
		setBackAction();

		initUi();
		downNewApkService();
		
		// Registered after initUi, so syncProgressBar and syncRightnowBtn are assigned before any
		// end broadcast can arrive.
		registerReceiver(synccast, new IntentFilter("end"));
		
	}
	
	public void downNewApkService() {
		Intent intent = new Intent(this, DownloadService.class);
		// startService keeps DownloadService running on its own. bindService then delivers the
		// binder through conn, asynchronously.
		startService(intent);
		bindService(intent, conn, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Persists SRCEEN_LOCK and then posts 91, so the checkbox is refreshed on a later message pass
	 * rather than inside the dialog callback.
	 */
	private void setSrceenCheck(boolean bl) {
		SharedPreferences.Editor editorlock = iPre.edit();
		editorlock.putBoolean("SRCEEN_LOCK", bl);
		editorlock.commit();
		
		handler.sendEmptyMessage(91);
	}

	private void setPassword() {
		Intent intent = new Intent();
		// Request code 0. The outcome is read only from resultCode 66 or 77 in onActivityResult.
		intent.putExtra("lock_state", 0);
		intent.setClass(this,ScreenBaseActivity.class);
		startActivityForResult(intent, 0);
		
	}

	private void canclePassword() {
		Intent intent = new Intent();
		intent.putExtra("lock_state", 3);
		intent.setClass(this,ScreenBaseActivity.class);
		startActivityForResult(intent, 0);
	}
	
	private void initUi() {
		try {
			// Only logs when the Weibo SSO class is absent; setup continues either way.
			Class.forName("com.weibo.sdk.android.sso.SsoHandler");
		} catch (ClassNotFoundException e) {
			Log.i("info", "com.weibo.sdk.android.sso.SsoHandler not found");
		}
        feedbackButton = (ImageButton) findViewById(R.id.feedback_btn);
        feedbackButton.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				//展示意见反馈详情
				Intent intent = new Intent(SettingSyncAct.this,FeedbakAdviceActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				SettingSyncAct.this.startActivity(intent);
			}
		});
        moreButton = (ImageButton) findViewById(R.id.more_btn);
        moreButton.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				Intent intent_more = new Intent(SettingSyncAct.this,MoreActivity.class);
				SettingSyncAct.this.startActivity(intent_more);
			}
		});
		syncRightnowBtn = (Button) findViewById(R.id.sync_rightnow_btn);
		syncProgressBar = (ProgressBar) findViewById(R.id.sync_progressBar);
		syncProgressBar.setVisibility(View.GONE);
		syncRightnowBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!InfoConstants.LoginState){
					CustomDialog.tiyandialog(SettingSyncAct.this, handler);
				}else{
				handler.sendEmptyMessage(3);
				}

			}
		});
		versionName = (TextView)findViewById(R.id.versionName);
		versionName.setText("微笔记"+getAppVersionName(this));
		lastSyncTime = (TextView) findViewById(R.id.account_tv);
		// Handled by case 1, which fills lastSyncTime from the per-user key.
		handler.sendEmptyMessage(1);

		loginSyncBtn = (CheckBox) findViewById(R.id.login_sync);
		boolean loginsync = iPre.getBoolean("SNYC_TYPE_LOGIN", false);
		loginSyncBtn.setChecked(loginsync);
		loginSyncBtn.setOnClickListener(this);

		autoSyncBtn = (CheckBox) findViewById(R.id.autosync);
		boolean audosync = iPre.getBoolean("SNYC_TYPE_AUTO", false);
		autoSyncBtn.setChecked(audosync);
		autoSyncBtn.setOnClickListener(this);

		wifeSyncBtn = (CheckBox) findViewById(R.id.wifesync);
		boolean wifesync = iPre.getBoolean("SNYC_TYPE_WIFE", true);
		// Without login the WiFi box is shown unchecked whatever is stored. The stored
		// SNYC_TYPE_WIFE is left unchanged.
		if(!InfoConstants.LoginState){
			wifeSyncBtn.setChecked(false);
		}else{
		wifeSyncBtn.setChecked(wifesync);
		}
		wifeSyncBtn.setOnClickListener(this);

		callRecordBtn = (CheckBox) findViewById(R.id.call_recording);
		boolean callRecord = iPre.getBoolean("CALL_RECORD", false);
		callRecordBtn.setChecked(callRecord);
		callRecordBtn.setOnClickListener(this);

		srceenLockBtn = (CheckBox) findViewById(R.id.screen_lock);
		boolean srceenLock = iPre.getBoolean("SRCEEN_LOCK", false);
		srceenLockBtn.setChecked(srceenLock);
		srceenLockBtn.setOnClickListener(this);

		weiboBtn = (CheckBox) findViewById(R.id.sina_weibo_cb);
		Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(this);
		// Bound means a non-null, non-empty token whose session is still valid, so an expired
		// token shows as unbound. The same test is repeated in onResume and onClick.
		if( (accessToken.getToken() == null || accessToken.getToken()
				.equals("")) || !accessToken.isSessionValid() ) {
			weiboBtn.setChecked(false);
		} else {
			weiboBtn.setChecked(true);
		}
		weiboBtn.setOnClickListener(this);

		findViewById(R.id.synclog_btn).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						if(!InfoConstants.LoginState){
							CustomDialog.tiyandialog(SettingSyncAct.this, handler);
						}else{
						SettingSyncAct.this.startActivity(new Intent(
								SettingSyncAct.this, SyncLogAct.class));
						}
					}
				});
		
		weiboiv = (ImageView)findViewById(R.id.weibo_btn);
		renreniv = (ImageView)findViewById(R.id.renren_btn);
		tencentiv = (ImageView)findViewById(R.id.tencent_btn);
		qqiv = (ImageView)findViewById(R.id.qq_btn);
		
	}

	private void setNetworks() {
		CustomDialog.showSetNetWorksDialog(context);
	}

	public void displayToast(String text) {
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		toast.show();
	}

	private void setBackAction() {
		findViewById(R.id.back_btn).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SettingSyncAct.this.finish();

			}
		});
	}

	
	 /**
	  * Returns an empty string when the package lookup throws or the version name is null or
	  * empty. For example, versionName 2.1 yields a label made of the fixed prefix followed by
	  * 2.1.
	  */
	 public static String getAppVersionName(Context context) {
	         String versionName = "";
	         try {
	                  PackageManager pm = context.getPackageManager();
	                 PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
	                 versionName = pi.versionName;
	                 if (versionName == null || versionName.length() <= 0) {
	                         return "";
	                 }
	          } catch (Exception e) {
	                  Log.e("VersionInfo", "Exception", e);
	         }
	         return versionName;
	     }
	
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		
		// Forwarded to the SSO handler first, so a Weibo login result reaches the SDK. The
		// resultCode switch below still runs for every request, including SSO ones.
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		
        // 66 and 77 are the results expected from ScreenBaseActivity. Any other code leaves
        // SRCEEN_LOCK as it was written before the launch.
        switch (resultCode) {
        
        case 66 :
        	handler.sendEmptyMessage(15);
			setLockListener();
        	break;
        	
        case 77:
        	handler.sendEmptyMessage(14);	
        	break;
        }
	}

	@Override
	public void onClick(View buttonView) {
		
		// This outer LoginState check covers every id, including call_recording. The inner checks
		// repeat it.
		if(!InfoConstants.LoginState){
			CustomDialog.tiyandialog(SettingSyncAct.this, handler);
		}else{
		switch (buttonView.getId()) {
		
		case R.id.login_sync:
			if(!InfoConstants.LoginState){
				CustomDialog.tiyandialog(context, handler);
			}else{
			// Reads the state after the click has toggled it. For example, checking the box sends
			// 8, so SNYC_TYPE_LOGIN becomes true.
			boolean isChecked = ((CheckBox) buttonView).isChecked();
			if (isChecked) {
				handler.sendEmptyMessage(8);
			} else {
				handler.sendEmptyMessage(9);

			}
			}
			break;
			
		case R.id.autosync:
			if(!InfoConstants.LoginState){
				CustomDialog.tiyandialog(context, handler);
			}else{
			boolean isChecked2 = ((CheckBox) buttonView).isChecked();
			if (isChecked2) {
				handler.sendEmptyMessage(6);
			} else {
				handler.sendEmptyMessage(7);

			}
			}
			break;
			
		case R.id.wifesync:
			if(!InfoConstants.LoginState){
				CustomDialog.tiyandialog(context, handler);
			}else{
			boolean isChecked3 = ((CheckBox) buttonView).isChecked();
			if (isChecked3) {
				handler.sendEmptyMessage(4);
			} else {
				handler.sendEmptyMessage(5);
			}
			}
			break;
			
		case R.id.screen_lock:
			if(!InfoConstants.LoginState){
				CustomDialog.tiyandialog(context, handler);
			}else{
			boolean isChecked4 = ((CheckBox) buttonView).isChecked();
			if (isChecked4) {
				handler.sendEmptyMessage(12);
			} else {
				handler.sendEmptyMessage(13);
			}
			}
			break;
			
		case R.id.sina_weibo_cb:
			if(!InfoConstants.LoginState){
				CustomDialog.tiyandialog(context, handler);
			}else{
			Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(this);
			// When already bound, the click has just unchecked the box. The dialog either clears
			// the stored token or re-checks the box on cancel.
			if( !(accessToken.getToken() == null || accessToken.getToken()
					.equals("")) && accessToken.isSessionValid()) {
				
				new AlertDialog.Builder(context)
				.setTitle("解除绑定")
				.setMessage("解除后，您将不能分享至新浪微博")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								 
								AccessTokenKeeper.clear(SettingSyncAct.this);
								 Toast.makeText(SettingSyncAct.this, "解除绑定成功", Toast.LENGTH_SHORT).show();
								 weiboBtn.setChecked(false);

							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								
								weiboBtn.setChecked(true);
							}
						}).create().show();
				
			} else {
				
				// When not bound, SSO login starts only if online, and
				// AuthDialogListener.onComplete stores the resulting token. Offline, the network
				// settings dialog opens instead.
				if (online.online()) {
					mSsoHandler = new SsoHandler(this, mWeibo);
					mSsoHandler.authorize(new AuthDialogListener());
				} else {
					setNetworks();
				}
			}

			}
			break;
		case R.id.call_recording:
			boolean isChecked = ((CheckBox) buttonView).isChecked();
			if (isChecked) {
				handler.sendEmptyMessage(10);
			} else {
				 
				handler.sendEmptyMessage(11);
			}

			break;
		
		
		}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-derived on every resume, so returning from the Weibo login or another screen shows
		// the current binding.
		Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(this);
		if( (accessToken.getToken() == null || accessToken.getToken()
				.equals("")) || !accessToken.isSessionValid() ) {
			weiboBtn.setChecked(false);
		} else {
			weiboBtn.setChecked(true);
		}
		
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Static, so the token last built in onComplete is shared by all instances of this class.
	 */
	public static Oauth2AccessToken accessToken;
	/**
	 * Kept as a field because onActivityResult must forward the SSO result to the same handler
	 * that started authorize.
	 */
	SsoHandler mSsoHandler;

	private Weibo mWeibo;


	class AuthDialogListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			// An invalid or already expired token is dropped without notice: no toast, nothing
			// stored, checkbox unchanged.
			accessToken = new Oauth2AccessToken(token, expires_in);
			if (accessToken.isSessionValid()) {
				String date = new SimpleDateFormat(
						"yyyy/MM/dd HH:mm:ss")
						.format(new Date(accessToken.getExpiresTime()));

				try {
					Class.forName("com.weibo.sdk.android.api.WeiboAPI");
				} catch (ClassNotFoundException e) {

				}

				// Persisting the token here is what later makes readAccessToken in onResume and
				// initUi report the account as bound.
				AccessTokenKeeper.keepAccessToken(
						SettingSyncAct.this, accessToken);
				Toast.makeText(SettingSyncAct.this, "认证成功", Toast.LENGTH_SHORT)
						.show();
				weiboBtn.setChecked(true);

			}
		}

		@Override
		public void onError(WeiboDialogError e) {
			// Errors, cancellation and SDK exceptions only show a long toast, and nothing is
			// stored.
			Toast.makeText(getApplicationContext(),
					"Auth error : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}

		@Override
		public void onCancel() {
			Toast.makeText(getApplicationContext(), "Auth cancel",
					Toast.LENGTH_LONG).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(getApplicationContext(),
					"Auth exception : " + e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}

	}

}
