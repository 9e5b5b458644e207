/*
 * Lets a user ask for a password reset for an email address, with the field prefilled from the
 * launching intent's "name" extra. Both buttons share one touch listener that acts only on
 * ACTION_UP. Cancel finishes the screen. Confirm checks the format with Utils.emailFormat and then
 * calls findBackWord on a new thread. findBackWord checks the address again with Utils.checkMail,
 * sends the request and reports results through displayToast, which moves the toast onto the UI
 * thread.
 */
package com.tallenex.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.tallenex.android.main.TelririoBaseActivity;
import com.tallenex.data.ActionInfo;
import com.tallenex.network.Agent;
import com.tallenex.network.CheckNetwork;
import com.tallenex.network.HttpException;
import com.tallenex.network.Response;
import com.tallenex.utils.Utils;

import org.w3c.dom.Document;

public class ResetPWActivity extends TelririoBaseActivity {
	private EditText resetEmail;
	private Button resetCancel;
	private Button resetConfirm;
	private telriRioApplication iApp = null;
	private Agent agent = null;
	private CheckNetwork online = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This still works after super.onCreate because window features only have to be requested
		// before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.reset_password_new);
		// Add This Activity to App lists
		// 添加Activity
		telriRioApplication.getInstance().addActivity(this); 
		context = this;

		resetEmail = (EditText) findViewById(R.id.reset_password_email_et);
		resetCancel = (Button) findViewById(R.id.reset_password_cancel_img);
		resetConfirm = (Button) findViewById(R.id.reset_password_ok_img);
		
		Intent intent = getIntent();
		resetEmail.setText(intent.getStringExtra("name"));
		
		
		iApp = (telriRioApplication) getApplicationContext(); // application agent
		agent = iApp.agent;
		online = new CheckNetwork(context); // check network state

		resetOnTouch ontouch = new resetOnTouch();
		resetCancel.setOnTouchListener(ontouch);
		resetConfirm.setOnTouchListener(ontouch);
	}

	private class resetOnTouch implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				switch (v.getId()) {
				case R.id.reset_password_cancel_img:
					finish();
					break;
				case R.id.reset_password_ok_img:
					if (Utils.emailFormat(resetEmail.getText().toString())) {
						// 找回密码操作，请求在后台线程里发出
						final String name = resetEmail.getText().toString(); 
						new Thread() {
							public void run() {
								findBackWord(name);
							}
						}.start();
					} else {
						displayToast("邮件格式不正确哦 >_<");
					}
					break;
				default:
					break;
				}
			}
			// Returning false leaves the touch unconsumed, so the button's own press and click
			// handling still runs.
			return false;
		}
	}

	/**
	 * Sends the reset request for the address and reports the outcome by toast. Runs on a worker
	 * thread.
	 */
	private void findBackWord(String email) {
		// 用户是否输入正确的电子邮件地址
		if (Utils.checkMail(email)) {
			try {
				Response res = agent.forgetPassword(email);
				// The request goes out before connectivity is tested. Being offline or getting a
				// null response both show the network toast.
				if(online.online()&&res!=null){
					Utils.debug(res.asString());
					Document doc = res.asDocument();
					ActionInfo actionInfo = ActionInfo.create(doc.getDocumentElement());
					// Code 1 shows the success toast; any other code shows the server's own
					// message. An HttpException is only printed, and no toast is shown.
					if (actionInfo.result.code==1){
						displayToast("请登录邮箱获取密码^_^");
					}else {
						displayToast(actionInfo.result.msg);
					}
					
				}
				else{
					displayToast("没有找到网络呢，请确认您已连接至网络");
				}
			} catch (HttpException e) {
				e.printStackTrace();
			}
		} else {
			displayToast("您输入的邮箱地址出错，请重新确认>_<");
		}
	}

	// findBackWord runs on a worker thread, so the toast is shown on the UI thread
	public void displayToast(final String str) {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast toast = Toast.makeText(ResetPWActivity.this, str, Toast.LENGTH_SHORT);
				toast.show();
			}
		});
	}

}
