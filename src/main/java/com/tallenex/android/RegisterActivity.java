/*
 * Lets a user create an account from an email address and a password, and checks whether the
 * address is free when the email field loses focus. The network calls in checkUser and
 * registerUser run on plain background threads. They report back only by posting integer codes to
 * handler, which runs on the UI thread and updates views, shows toasts and closes the screen. The
 * isCheckMail flag blocks registration while an address check is running; the check thread sets it
 * and every handler message clears it. The "login" extra, stored in InfoConstants.iftiyanzhuce,
 * decides how the screen exits: either by starting LoginActivity, or by returning
 * RESULT_FIRST_USER to the caller with "usr" and "pwd" extras.
 */
package com.tallenex.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.tallenex.android.main.TelririoBaseActivity;
import com.tallenex.data.LoginInfo;
import com.tallenex.network.Agent;
import com.tallenex.network.CheckNetwork;
import com.tallenex.network.HttpException;
import com.tallenex.network.Response;
import com.tallenex.network.ResponseException;
import com.tallenex.utils.InfoConstants;
import com.tallenex.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * this class represent register function。
 * contains check Usename exists ；
 * 
 */
public class RegisterActivity extends TelririoBaseActivity {

	private final String TAG = "RegisterActivity"; // output tag
	private EditText registerUname = null; // input email for register
	private EditText registerPasswd = null; // input password for register
	private ImageView registerImBtn = null; // click for register a new user
	private telriRioApplication iApp = null; // application agent
	private Agent agent = null; // http agent for server side
	private CheckNetwork online = null; // check network state
	private ImageView clearAccount;
	private ImageView clearPassword;
	private ImageView checkMailStateImg;
	private ProgressBar checkBar;
	private Button returnBtn;
	private CheckBox showPwdCb;
	/**
	 * True while an address check thread is running. It is set inside that thread and cleared at
	 * the top of handleMessage, so any posted code, including a registration outcome, clears it.
	 */
	private boolean isCheckMail = false;
	private boolean isused = false;
    private ProgressDialog progressDialog=null;
	/**
	 * These three fields are filled on the register click. RuserName and Rpassword travel back as
	 * "usr" and "pwd" on every exit route.
	 */
	private String Remail="";
	private String RuserName="";
	private String Rpassword="";
	@Override
	/** when press back button, exit current activity */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back key uses the same two exit routes as the return button. Unlike that button, the
		// caller-result branch keeps whatever RuserName and Rpassword hold at that moment.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (InfoConstants.iftiyanzhuce) {
				Intent intent = new Intent();
				intent.putExtra("usr", RuserName);
				intent.putExtra("pwd", Rpassword);
				intent.setClass(RegisterActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
			}
			else{
			Intent intent = new Intent();
			intent.putExtra("usr", RuserName);
			intent.putExtra("pwd", Rpassword);
			setResult(RESULT_FIRST_USER, intent);
			finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before setContentView, so these calls come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_PROGRESS);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_account_layout);
		// Add This Activity to App lists
		telriRioApplication.getInstance().addActivity(this); // 添加Activity
		context = this;
		iApp = (telriRioApplication) getApplicationContext(); // application agent
		agent = iApp.agent;
		online = new CheckNetwork(context); // check network state
		initUi(); // display user interface and operator
		// This value is set after initUi, but the listeners read it only later, when they fire.
		// The back key, the return button and handler case 2 all branch on it.
		InfoConstants.iftiyanzhuce=getIntent().getBooleanExtra("login", false);
	}

	/** display user interface and operator */
	private void initUi() {
		registerUname = (EditText) findViewById(R.id.register_account_email);
		registerPasswd = (EditText) findViewById(R.id.register_account_password);
		clearAccount = (ImageView) findViewById(R.id.register_account_email_delete_img);
		clearPassword = (ImageView) findViewById(R.id.register_account_password_delete_img);
		returnBtn =  (Button) findViewById(R.id.back_btn);
		showPwdCb = (CheckBox) findViewById(R.id.showpwd_cb);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (InfoConstants.iftiyanzhuce) {
					Intent intent = new Intent();
					intent.setClass(RegisterActivity.this,LoginActivity.class);
					intent.putExtra("usr", RuserName);
					intent.putExtra("pwd", Rpassword);
					startActivity(intent);
					finish();
				}
				else{
				// On this route the credentials are cleared first, so the caller always receives
				// empty "usr" and "pwd".
				RuserName="";
				Rpassword="";
				Intent intent = new Intent();
				intent.putExtra("usr", RuserName);
				intent.putExtra("pwd", Rpassword);
				setResult(RESULT_FIRST_USER, intent);
				finish();
				}
				
			}
		});
		
		showPwdCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){					
					// Checked shows the password as plain text; unchecked masks it again.
					registerPasswd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}else{
					registerPasswd.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
			}		
		});
		
		checkMailStateImg = (ImageView) findViewById(R.id.is_allow_register);
		checkBar = (ProgressBar) findViewById(R.id.is_allow_register_check);
		// One dialog is reused for every attempt. It is shown on the register click and dismissed
		// by handler codes 2 to 5 and 20, but not by the check codes 0 and 1.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("努力加载中…");
		registerImBtn = (ImageView) findViewById(R.id.register_account_create_img);
		registerImBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Remail = registerUname.getText().toString();
				RuserName = registerUname.getText().toString();
				Rpassword = registerPasswd.getText().toString();
				registerPasswd.findFocus();
				// Remail and RuserName come from the same field. In effect this branch rejects an
				// empty email or an empty password with a single toast.
				if ("".equals(Remail) || "".equals(RuserName)||"".equals(Rpassword)) {
					DisplayToast("密码不能为空，你懂的");
				} else {
					// Registration starts only when no address check is in flight; otherwise the
					// user is told to wait.
					if(isCheckMail==false){
					progressDialog.show();
					// registerUser blocks on the network, so it runs off the UI thread and reports
					// through handler.
					new Thread(new Runnable(){
						@Override
						public void run() {
							registerUser(Remail, RuserName, Rpassword);
						}
					}).start();
					
					}
					else {
						DisplayToast("注册邮箱检测中，请稍候...");
					}
				}
			}
		});
		// as you click on user name input area,you can see the clear button, when you click on the
		// clear button ,  clear input,as you lose focus, you cann't see the clear button,and check whether you input user name is a email address
		registerUname.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Each time the field gains focus, the clear icon is shown and its click listener
				// is set again.
				if(registerUname.hasFocus()){
					clearAccount.setVisibility(View.VISIBLE);
					clearAccount.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View arg0) {
							registerUname.setText("");
						}
					});
				}else {
					 clearAccount.setVisibility(View.GONE);
					 // This local shadows the field of the same name, so the focus-loss check
					 // never changes the credentials sent back on exit.
					 final String RuserName =registerUname.getText().toString();
					 if (!"".equals(RuserName)) {
						 if(Utils.checkMail(RuserName)){
							 // The spinner replaces the state icon only when no check is already
							 // running, so a second loss of focus does not start a second thread.
							 if(isCheckMail==false){
								 checkMailStateImg.setVisibility(View.GONE);
								 checkBar.setVisibility(View.VISIBLE);
								 new Thread(new Runnable() {	
									@Override
									public void run() {
										// The flag is set inside the new thread. Until that thread
										// actually runs, a register click can still pass the
										// isCheckMail test.
										isCheckMail=true;
										checkUser(RuserName);	
									}
								}).start();
							 }
						 }
						 else{
							 new AlertDialog.Builder(RegisterActivity.this).setTitle("温馨提示")
								.setMessage("邮件格式不正确哦 >_<")
								.setPositiveButton("确定",new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,int which) {
								}}).create().show();
						 }
					 }
					 else{
						 new AlertDialog.Builder(RegisterActivity.this).setTitle("温馨提示")
							.setMessage("用户名不能为空,你懂的")
							.setPositiveButton("确定",new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
					}}).create().show();
					 }
				}
			}
		});
		
		registerPasswd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(registerPasswd.hasFocus()){
					clearPassword.setVisibility(View.VISIBLE);
					clearPassword.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							registerPasswd.setText("");
						}
					});
				}else {
					clearPassword.setVisibility(View.GONE);
				}
			}
		});
	}
	//check user
	private 	void checkUser(String username) {			
		try {
			Response res = agent.checkUserByName(username);
			// The request is sent before connectivity is tested. Only a reply whose trimmed body
			// equals "true" gives code 0. For example, " true\n" trims to "true", so it posts 0
			// and shows icon re1. Any other body, being offline, a null response or an exception
			// gives code 1.
			if (online.online() && res != null) {
				Log.e(TAG,"------------------------>"+res.asString());
				if(res.asString().trim().equals("true")){
					isused=false;
					handler.sendEmptyMessage(0);					
				}
				else{
					isused=true;
					handler.sendEmptyMessage(1);					
				}
			}
			else{
				//when the network is not connect or the connection  is not okey
				handler.sendEmptyMessage(1);
			}
		} catch (ResponseException e) {
			handler.sendEmptyMessage(1);
			e.printStackTrace();
		}catch (HttpException e) {
			handler.sendEmptyMessage(1);
			e.printStackTrace();
		}

	}
	/**
	 * "register your new account" button click event handler，register a new user 
	 */
	private void 	registerUser(String email,String username,String password) {
		// here we start http register server side action. 
		try {
			// Outcomes posted to handler: 2 when the result code is 1, 5 for any other code, 20
			// when the response cannot be parsed, 3 when offline, and 4 when online with a null
			// response or when the request throws.
			Response res = 	agent.registerNewUser(email, username, password);
			if(online.online()&&res!=null){
				try {
					Document doc  =res.asDocument();
					// Any exception from parsing the document or building LoginInfo is caught
					// below and posted as code 20.
					Element root = (Element) doc.getElementsByTagName("registerInfo").item(0);			
					final LoginInfo loginInfo = LoginInfo.create(root);
					//Switch the register state
					if ( loginInfo.result.code==1 ){
						handler.sendEmptyMessage(2);
					}
					else{
						//注册邮箱用户名被使用
						handler.sendEmptyMessage(5);
					}
				} catch (Exception e) {			
					handler.sendEmptyMessage(20);
				}
			}
			else{
				// This branch is reached when offline or when the response is null. online() is
				// asked again here, so a null response while connected posts 4.
				if(!online.online()){
					handler.sendEmptyMessage(3);//网络没有链接，提示用户链接网络		
				}
				if(online.online()){
					handler.sendEmptyMessage(4);//网络链接了，但没有链接服务器，提示稍后再试			
				}
			}		
		}catch (HttpException e) {
			handler.sendEmptyMessage(4);
			e.printStackTrace();
		}	
	}
	/**
	 * The handler is created while the activity is constructed, so it is bound to the main
	 * thread's Looper. That is why the worker threads post codes instead of touching views
	 * directly.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isCheckMail=false;
			switch (msg.what) {
			// Code 0 means the address is free (icon re1). Code 1 means it is taken or could not
			// be checked (icon re2). Neither touches progressDialog, because checks never show it.
			case 0:
				checkBar.setVisibility(View.GONE);
				checkMailStateImg.setVisibility(View.VISIBLE);
				checkMailStateImg.setImageResource(R.drawable.re1);
				break;
			case 1:
				checkBar.setVisibility(View.GONE);
				checkMailStateImg.setVisibility(View.VISIBLE);
				checkMailStateImg.setImageResource(R.drawable.re2);
				break;
			case 2:
						DisplayToast("赶快开启您的微笔记吧！");
						// Records a "Regist" event with the Umeng analytics agent before the
						// screen closes.
						MobclickAgent.onEvent(RegisterActivity.this, "Regist");
						progressDialog.dismiss();
						if(InfoConstants.iftiyanzhuce){
						Intent intent = new Intent();
						intent.setClass(RegisterActivity.this, LoginActivity.class);
						intent.putExtra("usr", RuserName);
						intent.putExtra("pwd", Rpassword);
						startActivity(intent);
						finish();
						}
						else{
							Intent intent = new Intent();
							intent.putExtra("usr", RuserName);
							intent.putExtra("pwd", Rpassword);
							setResult(RESULT_FIRST_USER, intent);
							finish();
						}
				break;
			case 3:
							DisplayToast("没有找到网络呢，请确认您已连接至网络");
							progressDialog.dismiss();
				break;
			case 4:
				DisplayToast("暂时连不上服务器，请稍后再试！");
				progressDialog.dismiss();
				break;
			case 5:
				DisplayToast("此帐号已被使用 :(");
				progressDialog.dismiss();
				break;
			case 20:
				DisplayToast("此帐号已被使用 :(");
				progressDialog.dismiss();
				break;
				
			default:
				break;
			}
		}
	};

	/**
	 * Toast.makeText is called directly here, so this method must run on the UI thread. In the
	 * code shown it is called only from listeners and from handler.
	 */
	public void DisplayToast(String str) {
		Toast toast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
		toast.show();
	}
}
