/*
 * Runs the sign-in screen. It wires the account and password fields, their clear icons, the
 * remember-password toggle, trial entry, registration and password reset. A login click copies the
 * typed values into accountStr, pwdStr and uuid and starts loginThread, which reads those fields,
 * so they must be set before the thread starts. The thread asks the agent for a token and sends a
 * double MD5 digest. If prelogin returns nothing, it checks a locally recorded hash and the local
 * database instead. Results reach the UI thread as integer codes on the shared Handler, and every
 * successful path fills the static Setting values, writes preferences and opens MainActivity with
 * CLEAR_TOP.
 */
package com.tallenex.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telririo.database.telriRioDatabase;
import com.tallenex.android.main.MainActivity;
import com.tallenex.data.LoginInfo;
import com.tallenex.data.User;
import com.tallenex.database.DatabaseRobot;
import com.tallenex.network.Agent;
import com.tallenex.network.CheckNetwork;
import com.tallenex.network.HttpException;
import com.tallenex.network.Response;
import com.tallenex.utils.CustomDialog;
import com.tallenex.utils.InfoConstants;
import com.tallenex.utils.MD5Util;
import com.tallenex.utils.Setting;
import com.tallenex.utils.SharedPreUtils;
import com.tallenex.utils.asyncimg.initUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.UUID;

import org.w3c.dom.Element;

public class LoginActivity extends Activity{
	/**
	 * Created fresh on each accepted login click and dismissed by handler codes 0, 1, 3, 4, 5 and
	 * 6.
	 */
	private ProgressDialog proDialog = null;
	/**
	 * MD5 of the typed password, set by loginThread before logonByTelriRio runs. It is stored in
	 * the database and preferences and compared against the saved "password" value on the offline
	 * fallback.
	 */
	private String passString = null;
	private ImageView clearAccount = null;
	private ImageView clearPassword = null;
	private EditText nameET = null;
	private EditText passwdET = null;
	private ImageView logonImBtn = null;
	private ImageView registerImBtn = null;
	private ImageView rememberPswd = null;
	private LinearLayout rememberPswdLL = null;
	private TextView forgetPswd = null;
	private ImageView probation = null;
	private ImageView sinalogonImBtn = null;
	private ImageView qqlogonImBtn = null;
	/**
	 * Starts true. When true, successful logins persist logined, username, password and the
	 * userinfo preferences, and the reset screen gets the current name prefilled.
	 */
	private boolean isRemember = true;
	
	private SharedPreferences iPre = null;
	private telriRioApplication iApp = null;
	private Agent agent = null;
	private DatabaseRobot db = null;
	private CheckNetwork online = null;
	private Handler handler = null;
	
	private String accountStr = "";
	private String pwdStr = "";
	/**
	 * Regenerated on every accepted login click and passed to both prelogin and login as the ckey,
	 * so the token and the login belong to the same attempt.
	 */
	private String uuid = "";

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout); //设置当前显示视图层
		telriRioApplication.getInstance().addActivity(this);
		iApp = (telriRioApplication)  getApplicationContext();
		iPre = telriRioApplication.iPref;
		// The agent comes from the application; after a successful online login it gets a session
		// and is handed back through saveAgent.
		agent = iApp.agent;
		db = new DatabaseRobot(telriRioDatabase.getInstance());
		//判断是否有网络
		online = new CheckNetwork(this);
		//初始化界面布局
		initUi();
	}
	/**
	 * 初始化界面布局
	 */
	private void initUi(){
		nameET = (EditText) findViewById(R.id.login_username_et);
		passwdET = (EditText) findViewById(R.id.login_layout_password_et);
		// When this flag is set, the launching intent carries "usr" and "pwd" extras. The flag is
		// cleared right away so later creations do not prefill again.
		if(InfoConstants.iftiyanzhuce){
			Intent data = getIntent();
			Bundle bundle = data.getExtras();
			nameET.setText(bundle.getString("usr"));
			passwdET.setText(bundle.getString("pwd"));
			
			InfoConstants.iftiyanzhuce=false;
		}
		
		// A pending third flag empties the account field. The flag is also cleared on login click
		// and in onResume.
		if(InfoConstants.third){
			nameET.setText("");
		}
		
		clearAccount = (ImageView)  findViewById(R.id.register_account_email_delete_img);
		clearPassword = (ImageView)  findViewById(R.id.register_account_password_delete_img);
		rememberPswd = (ImageView)  findViewById(R.id.login_layout_remembericon_img);
		
		nameET.setOnFocusChangeListener(new OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				if (nameET.hasFocus()) {
					clearAccount.setVisibility(View.VISIBLE);
					// The clear handler is attached each time the field gains focus, and the icon
					// is hidden again on blur, so it only shows for the focused field.
					clearAccount.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							nameET.setText("");
						}
					});

				} else {
					clearAccount.setVisibility(View.GONE);
				}
			}
		});
		
		passwdET.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			public void onFocusChange(View v, boolean hasFocus) {
				if (passwdET.hasFocus()) {
					clearPassword.setVisibility(View.VISIBLE);
					clearPassword.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							passwdET.setText("");
						}
					});
				} else {
					clearPassword.setVisibility(View.GONE);
				}
			}
		});
		
		probation = (ImageView)  findViewById(R.id.probation);
		probation.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == event.ACTION_DOWN){
					probation.setImageResource(R.drawable.ty_2);
				}else if (event.getAction() == event.ACTION_UP){
					probation.setImageResource(R.drawable.ty_1);
				}
				// Returning false leaves the event unconsumed, so the click listener below still
				// fires after the pressed image swap.
				return false;
			}
		});

		//体验登录，用于友盟统计
		probation.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				MobclickAgent.onEvent(LoginActivity.this,"tiyanLogin");
				// Trial entry uses user id 0, marks the state as not logged in and writes logined
				// false before opening MainActivity and closing this screen.
				Setting.USER_ID = 0;//新用户赋值为零
				Setting.USERNAME = "体验用户";
				Setting.USERICON = "default";
				InfoConstants.LoginState = false;
				Intent intent = new Intent(LoginActivity.this, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				SharedPreferences.Editor editor1 = iPre.edit();
				editor1.putBoolean("logined", false);
				editor1.commit();
				startActivity(intent);
				finish();
			}
		});
		
		// Built on the UI thread, so codes sent from loginThread are handled on the main thread. 0
		// is wrong credentials, 1 online success, 2 database upgrade, 3 no network, 4 server
		// unreachable, 5 offline mismatch, 6 offline success and 88 the network settings dialog.
		handler  = new Handler(){
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0://登录失败 用户名或密码输错啦，>_<
					proDialog.dismiss();
					displayToast("用户名或密码输错啦，>_<");
					break;
				case 1://登录成功
					proDialog.dismiss();
					break;
				case 2://升级数据库
					// Sent when the local user lookup throws. It removes the file at
					// Setting.OLD_DB_NAME if present, and any exception shows the reinstall toast
					// instead.
					try{
						File file = new File(Setting.OLD_DB_NAME);
						if(file.exists()){
							file.delete();
						}
						Toast.makeText(LoginActivity.this , "版本升级完成啦，请重新启动程序^_^", 1000).show();
					}catch(Exception e){
						Toast.makeText(LoginActivity.this , "程序未正确安装，请卸载后重新安装！:(", 1000).show();
					}
					break;
				case 3://没有找到网络
					proDialog.dismiss();
					displayToast("没有找到网络呢，请确认您已连接至网络");
					break;
				case 4://暂时连不上服务器
					proDialog.dismiss();
					displayToast("暂时连不上服务器，请稍后再试！");
					break;
				case 5://离线模式，您输入的信息有误！
					proDialog.dismiss();
					displayToast("离线模式，您输入的信息有误！");
					break;
				case 6://离线登录成功
					proDialog.dismiss();
					displayToast("离线模式，登录成功！");
					break;
				case 88:
					setNetworks();
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
		logonImBtn = (ImageView)  findViewById(R.id.login_layout_login_img);
		logonImBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				InfoConstants.third=false;
				accountStr = nameET.getText().toString();
				pwdStr = passwdET.getText().toString();
				// Only exactly empty strings are rejected here; input made only of spaces passes
				// through to the login thread.
				if(accountStr.equals("")){
					displayToast("用户名不能为空,你懂的");
				}else if(pwdStr.equals("")){
					displayToast("密码不能为空，你懂的");
				}else{
					// Fields are captured here, before the thread starts, because the Runnable
					// reads accountStr, pwdStr and uuid rather than the views.
					uuid = UUID.randomUUID().toString();
					proDialog = new ProgressDialog(LoginActivity.this);
					proDialog.setMessage("努力加载中…");
					proDialog.show();
					Thread thread = new Thread(new loginThread());
					thread.start();
				}
			}
		});
		
		registerImBtn = (ImageView) findViewById(R.id.login_layout_regiest_img);
		registerImBtn.setOnClickListener(new OnClickListener() {
			
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, RegisterActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Bundle myBundle = new Bundle();
				myBundle.putString("FLAG", "telririo");
				intent.putExtras(myBundle);
				// The registration screen is started with request code 1. onActivityResult fills
				// the fields when it returns RESULT_FIRST_USER.
				startActivityForResult(intent,1);
			}
		});
		
		sinalogonImBtn = (ImageView)  findViewById(R.id.sinalogin);
		sinalogonImBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
			}
		});
		
		qqlogonImBtn = (ImageView)  findViewById(R.id.qqlogin);
		qqlogonImBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
			}
		});
		
		rememberPswdLL = (LinearLayout)  findViewById(R.id.login_layout_rememberLL);
		rememberPswdLL.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (isRemember){//记住密码
					rememberPswd.setImageResource(R.drawable.remember01);
					isRemember = false;
				}else{//不记住密码
					rememberPswd.setImageResource(R.drawable.remember02);
					isRemember = true;
				}
			}
		});
		
		forgetPswd = (TextView)  findViewById(R.id.login_layout_resetPasswd_tv);
		forgetPswd.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Password reset needs a connection; without one the network settings dialog opens
				// instead.
				if(online.online()){
					Intent resetIntent = new Intent(LoginActivity.this,ResetPWActivity.class);
					if (isRemember){
						resetIntent.putExtra("name", nameET.getText().toString());
					}
					startActivity(resetIntent);
				}else{
					setNetworks();
				}
			}
		});
	}
	/**
	 * 获取SdCard路径
	 * @return
	 */
	public String getSDPath(){ 
		File sdDir = null; 
		// Returns the external storage root when the state is MEDIA_MOUNTED; sdDir is otherwise
		// left null.
		boolean sdCardExist = Environment.getExternalStorageState().equals( 
				android.os.Environment.MEDIA_MOUNTED); //判断sd卡是否存在 
		if (sdCardExist){                               
			sdDir = Environment.getExternalStorageDirectory();//获取跟目录 
		} 
		return sdDir.toString(); 
	}
	/**
	 * 处理返回结果
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		super.onActivityResult(requestCode, resultCode, data);
		// The switch is on resultCode, not requestCode. Any activity returning RESULT_FIRST_USER
		// must supply "usr" and "pwd" extras.
		switch(resultCode)
		{
		case RESULT_FIRST_USER:
			Bundle bundle = data.getExtras();
			nameET.setText(bundle.getString("usr"));
			passwdET.setText(bundle.getString("pwd"));
			break;
		default:
			break;
		}
	}
	
	/**
	 * 内部登陆线程
	 *
	 */
	class loginThread implements Runnable {
		public void run() {
			try {
				// A non-null prelogin response means the server answered; null sends control to
				// the offline branch below.
				Response res  = agent.prelogin(uuid);
				if(res != null){
					String tokenStr = res.asString();
					// Newlines are stripped from the token before it is combined. For token "abc"
					// and password hash H, the sent value is MD5("abc-H").
					tokenStr = tokenStr.replace("\n", "");
					String md5PwdStr = MD5Util.encrypt(pwdStr);
					passString = md5PwdStr;
					String temp = tokenStr + "-" + md5PwdStr;
					logonByTelriRio(accountStr, MD5Util.encrypt(temp),uuid);
				}else{
					//离线登录
					String md5PwdStr = MD5Util.encrypt(pwdStr);
					// Reads the hash recorded under the account name in "account_record".
					// logonByTelriRio writes this record from Setting.PASSWORD after an online
					// success.
					String recordPwd = SharedPreUtils.getSharePre(LoginActivity.this,
							"account_record", accountStr); //判断登陆记录
					if(md5PwdStr.equals(recordPwd)){//账户密码一致
						User user = null;
						try{
							user = db.getTelriRioUser(accountStr);
						}catch(Exception e){
							// A local database failure is reported as wrong credentials (code 0),
							// and the activity closes.
							handler.sendEmptyMessage(0);
							finish();
							return;
						}
						Setting.USER_ID = user.user_id;
						Setting.USERNAME = accountStr;
						Setting.PASSWORD = md5PwdStr;
						Setting.USERICON = user.picture;
						// userId and isLog are written whatever the remember setting; only the
						// block below depends on isRemember.
						SharedPreferences.Editor editor2 = iPre.edit();
						editor2.putInt("userId", user.user_id);
						editor2.putBoolean("isLog", true);
						editor2.commit();
						if (isRemember){
							SharedPreferences.Editor editor1 = iPre.edit();
							editor1.putBoolean("logined", true);
							editor1.putString("username", accountStr);
							editor1.putString("password", md5PwdStr);
							editor1.commit();
							//将用户信息记录下来
							SharedPreferences pre = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor6 = pre.edit();
							editor6.putString("nickname", user.nick_name);
							editor6.putString("email", user.user_email);
							editor6.putInt("id", user.user_id);
							editor6.commit();
						}
						Intent intent = new Intent(LoginActivity.this, MainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						// MainActivity is started before the toast code is posted, then this
						// screen finishes.
						handler.sendEmptyMessage(6);
						finish();
					}else{
						handler.sendEmptyMessage(5);
					}
				}
			} catch (HttpException e) {
				// A transport failure during prelogin is shown as server unreachable.
				handler.sendEmptyMessage(4);
				e.printStackTrace();
			}
		}
		
	};
	/**
	 * 登陆我的笔记
	 * @param username
	 * @param password
	 * @param ckey
	 */
	private void logonByTelriRio(final String username , final String password , String ckey){
		// The local lookup runs first. A null user means no local record, which sets
		// IS_FIRST_LOGIN and needsync; a throw sends code 2 and finishes.
		User user = null;
		try{
			user = db.getTelriRioUser(username);
		}catch(Exception e){
			handler.sendEmptyMessage(2);
			finish();
			return;
		}
		if (user==null) {
			Setting.IS_FIRST_LOGIN = true;
			InfoConstants.needsync=true;
		}
		Response res = null;
		// 第一次登陆必须在线
		try {
			res = agent.login(username, password , ckey);
			MobclickAgent.onEvent(this,"nomalLogin");
			// Parsing happens only when the device is online and the server returned a body;
			// otherwise control goes to the local fallback.
			if(online.online()&&res!=null){
				// Uses the first loginInfo element of the XML reply. A result code of exactly 1 is
				// success, and anything else is code 0.
				LoginInfo loginInfo = LoginInfo.create((Element) res.asDocument().getElementsByTagName("loginInfo").item(0));
				if(1!=loginInfo.result.code){
					handler.sendEmptyMessage(0);
				}else{
					// A known user is updated without touching its last sync time; a new one is
					// written with replace. Both store passString.
					if (user!=null) {
						db.getDB().updateUserWithNotLastSyncTime(loginInfo.user, passString);
					}else{
						db.getDB().replace(loginInfo.user, passString);
					}
					// The session is keyed by the server user id and skey, and the updated agent
					// is saved back to the application.
					agent.setSession(loginInfo.user.user_id, loginInfo.skey);
					iApp.saveAgent(agent);
					if (isRemember){
						SharedPreferences.Editor editor1 = iPre.edit();
						editor1.putBoolean("logined", true);
						editor1.putString("username", loginInfo.user.login);//用户名或e-mail
						editor1.putString("password", passString);
						editor1.commit();
						//将用户信息记录下来
						SharedPreferences pre = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor4 = pre.edit();
						editor4.putString("nickname", loginInfo.user.nick_name);
						editor4.putString("email", loginInfo.user.user_email);
						editor4.putInt("id", loginInfo.user.user_id);
						editor4.commit();
					}
					// These statics carry the signed-in identity to other screens.
					Setting.DEFAULT_CATEGORY_ID = loginInfo.user.default_category_id;
					Setting.USER_ID = loginInfo.user.user_id;
					Setting.USER_SHARE = loginInfo.shareCount;
					Setting.USERNAME = loginInfo.user.login;//用户名或e-mail
					Setting.PASSWORD = loginInfo.user.password;
					Setting.USERICON = loginInfo.user.picture;
					Setting.SKEY = loginInfo.skey;
					SharedPreferences.Editor editor2 = iPre.edit();
					editor2.putInt("userId", Setting.USER_ID);
					editor2.putBoolean("isLog", true);
					editor2.commit();
					//保存本地帐号信息
					SharedPreUtils.setSharePre(LoginActivity.this, "account_record",
							Setting.USERNAME, Setting.PASSWORD);
					// Code 1 dismisses the dialog; the default category is initialised before
					// MainActivity opens.
					handler.sendEmptyMessage(1);
					new initUtils(this).initDefaultCategory();
					Intent intent = new Intent(this, MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}
			}else{
				//没网的情况下，回调
				if(user!=null){
					if(!online.online()){
						handler.sendEmptyMessage(3);
					}
					if(online.online()&&res==null){
						handler.sendEmptyMessage(5);
					}
					String password2 = iPre.getString("password", "");
					if(passString.equals(password2)){
						Setting.USER_ID = user.user_id;
						Setting.USERNAME = user.login;//用户名或e-mail
						Setting.PASSWORD = user.password;
						SharedPreferences.Editor editor = iPre.edit();
						editor.putString("username", username);
						editor.putString("password", passString);
						editor.commit();
						Intent intent = new Intent(this, MainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}else{
						handler.sendEmptyMessage(0);
					}
				}else{
					// With no local user there is no fallback: code 3 when offline, code 4 when
					// online but unanswered.
					if(!online.online()){
						handler.sendEmptyMessage(3);
					}
					if(online.online()){
						handler.sendEmptyMessage(4);
					}
				}
			}
		} catch (HttpException e) {
			// A transport failure during login is shown as server unreachable.
			handler.sendEmptyMessage(4);
			e.printStackTrace();
		}
	}

	
	private void setNetworks(){
		CustomDialog.showSetNetWorksDialog(this);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// On back, InfoConstants.Exception is saved to the "Exception" preferences, and any
			// main activity held by the application is finished. The key still goes to super, so
			// the default back behaviour runs.
			SharedPreferences pre = getSharedPreferences("Exception", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pre.edit();
			editor.putString("Exception", InfoConstants.Exception);
			editor.commit();
			/*关闭主界面Activity*/
			if(iApp.getMainAct()!=null){
				iApp.getMainAct().finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void displayToast(String str){
		 Toast toast = Toast.makeText(this, str ,Toast.LENGTH_SHORT );
		 toast.show();
	}

	protected void onStart() {
		super.onStart();
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Focus goes to the account field on every resume, which also shows its clear icon through
		// the focus listener.
		nameET.setFocusableInTouchMode(true);
		nameET.setFocusable(true);
		nameET.requestFocus();
		if((Setting.USERNAME!=null)&&(!Setting.USERNAME.equals(""))&&(!Setting.USERNAME.equals("体验用户")) && !InfoConstants.third){
		}
		// Clears the third flag on every resume, so the empty-account prefill applies only to the
		// first creation after it was set.
		InfoConstants.third=false;
	}
}
