/*
 * Collects feedback text, an email and a phone number and sends them to the server through the
 * application's Agent. onCreate finds the views, fills the email field with the stored username
 * preference, and takes the Agent from the application object. On commit, empty content only shows
 * a toast. When offline, a network-settings dialog opens. Otherwise a progress dialog appears and
 * a background thread sends the feedback, posting 1 to the handler on HTTP 200 and 0 on any other
 * status or an HttpException. The handler, on the main thread, closes the dialog, shows the
 * outcome, and closes the screen on success.
 */
package com.tallenex.android;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tallenex.android.main.TelririoBaseActivity;
import com.tallenex.network.Agent;
import com.tallenex.network.CheckNetwork;
import com.tallenex.network.HttpException;
import com.tallenex.utils.CustomDialog;
import com.tallenex.utils.SharedPreUtils;
import com.umeng.analytics.MobclickAgent;

import java.net.HttpURLConnection;

public class FeedbakAdviceActivity extends TelririoBaseActivity {
	
	private TextView feedback_back = null;
	private Button feedback_commit = null;
	private EditText feedback_content = null;
	private EditText feedback_email = null;
	private EditText feedback_phone = null;
	
	/**
	 * Copied from the fields on the UI thread at commit, then read by the worker thread.
	 */
	private String scontent = "";
	private String semail = "";
	private String sphone = "";
	private telriRioApplication iApp = null;
	private Agent agent = null;
	private ProgressDialog progressDialog = null;
	private CheckNetwork online = null;
	
	@Override
	public void onResume() {
		super.onResume();
		// The analytics agent is told about each resume and pause so it can track sessions.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_information_more);
		
		telriRioApplication.getInstance().addActivity(this);
		context = this;
		
		feedback_content = (EditText)findViewById(R.id.feedback_information_edit);
		feedback_email = (EditText)findViewById(R.id.feedback_information_email_et);
		feedback_phone = (EditText)findViewById(R.id.feedback_information_phonenum_et);
		feedback_commit = (Button)findViewById(R.id.feedback_information_commit_btn);
		feedback_back = (TextView)findViewById(R.id.feedback_information_back);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("努力加载中…");
		
		String name = SharedPreUtils.getSharePre(this, "com.tallenex.android_preferences", "username");
		feedback_email.setText(name);
		
		iApp = (telriRioApplication)getApplicationContext();
		iPre = iApp.iPref;
		agent = iApp.agent;
		online = new CheckNetwork(this);
		
		feedback_commit.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				scontent = feedback_content.getText().toString();
				semail = feedback_email.getText().toString();
				sphone = feedback_phone.getText().toString();

				// Only an exactly empty string is rejected, so content made of only spaces is
				// still sent.
				if("".equals(scontent)){
					DisplayToast("请提交有意义的信息啦:(");
				}else{
					if (online.online()) {
							progressDialog.show();
							// The network call runs off the main thread, and results reach the UI
							// only through handler messages.
							new Thread(new Runnable() {

								public void run() {

									try {
										int statusCode = agent
												.feedback("来之【微笔记】android版-->"+SettingSyncAct.getAppVersionName(FeedbakAdviceActivity.this)+scontent, semail, sphone).getStatusCode();
										if (HttpURLConnection.HTTP_OK == statusCode) {
											handler.sendEmptyMessage(1);
										} else {
											handler.sendEmptyMessage(0);
										}
									} catch (HttpException e) {
										handler.sendEmptyMessage(0);
										e.printStackTrace();
									}
								}
							}).start();
						} else {
							CustomDialog.showSetNetWorksDialog(FeedbakAdviceActivity.this);
						}
				}
				
			}
		});
		
		feedback_back.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				FeedbakAdviceActivity.this.finish();				
			}
		});
		
	}
	
	/**
	 * Created while the activity is being constructed on the main thread, so handleMessage runs
	 * there and can touch the dialog and show toasts.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				progressDialog.dismiss();
				DisplayToast("暂时连不上服务器，请稍后再试！");
				break;
			case 1:
				progressDialog.dismiss();
				DisplayToast("谢谢您宝贵的建议。您的支持，会帮助我们做出更好的产品，谢谢: )");
				// The screen closes only on success, so after a failure the user can send again.
				FeedbakAdviceActivity.this.finish();
            	break;
			default:
				break;
			}
		}
		
	};
	
	public void DisplayToast(String str) {
		Toast toast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
		toast.show();
	}
	
}
