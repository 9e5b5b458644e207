/*
 * Lets the signed-in user edit nickname, sex and introduction, sends the change to the server, and
 * stores it locally. onCreate loads the local user record by the saved username before wiring the
 * widgets. onResume prefills the fields from the launching intent's "name", "sex" and "dis"
 * extras. Save runs on a background thread: it builds an XML payload from the fields, posts it,
 * and on a reply code of "1" writes the fields into the local user. The thread reports back
 * through the handler with 0 (saved), 1 (offline) or 2 (no user, or server failure), and only the
 * handler touches the dialog or finishes the activity.
 */
package com.tallenex.android;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.telririo.database.telriRioDatabase;
import com.tallenex.android.main.TelririoBaseActivity;
import com.tallenex.android.main.ScreenBaseActivity;
import com.tallenex.data.User;
import com.tallenex.data.UserDTO;
import com.tallenex.database.DatabaseRobot;
import com.tallenex.network.Agent;
import com.tallenex.network.CheckNetwork;
import com.tallenex.network.HttpException;
import com.tallenex.network.Response;
import com.tallenex.utils.Setting;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PersonalCenterEditAct extends TelririoBaseActivity {
	private static final String TAG = "PersonalCenterEditAct";
	private telriRioApplication iApp;
	private Agent agent = null;
	private CheckNetwork online = null;
	private SharedPreferences iPre;
	private DatabaseRobot db;
	private User user = null;

	private Button saveBtn = null, cancelBtn = null;
	private RadioButton maleCb = null, femaleCb = null, otherCb = null;
	private EditText nameEt = null, disEt = null;

	private ProgressDialog progressDialog = null;

	/**
	 * Created on the UI thread, so messages sent from the save thread are handled here, where
	 * views and dialogs may be used. Every case dismisses the dialog opened by the save click, so
	 * the dialog must exist before any message is sent.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:// 修改成功
				progressDialog.dismiss();
				// Returns result code 4 with the same extra keys that onResume reads, so the
				// caller can show the new values. The sex extra is the checked button's label
				// text, not the 0/1/2 code.
				Intent intent = new Intent();
				intent.putExtra("name", nameEt.getText().toString());
				if (maleCb.isChecked()) {
					intent.putExtra("sex", maleCb.getText().toString());
				} else if (femaleCb.isChecked()) {
					intent.putExtra("sex", femaleCb.getText().toString());
				} else {
					intent.putExtra("sex", otherCb.getText().toString());
				}
				intent.putExtra("dis", disEt.getText().toString());
				setResult(4, intent);
				Setting.USER_NICKNAME = nameEt.getText().toString();
				Toast.makeText(PersonalCenterEditAct.this, "信息修改成功", 1000).show();
				finish();
				break;
			case 1: // 没有网络信号
				progressDialog.dismiss();
				Toast.makeText(PersonalCenterEditAct.this, "没有找到网络呢，请确认您已连接至网络", 1000)
						.show();
				break;
			case 2: // 提交到服务器失败
				progressDialog.dismiss();
				Toast.makeText(PersonalCenterEditAct.this, "暂时连不上服务器，请稍后再试！", 1000)
						.show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_center_edit);
		context = this;
		telriRioApplication.getInstance().addActivity(this);
		iApp = ((telriRioApplication) getApplicationContext());
		iPre = telriRioApplication.iPref;
		agent = iApp.agent;
		this.db = new DatabaseRobot(telriRioDatabase.getInstance());
		this.online = new CheckNetwork(this);
		loadUser();
		initWidget();
	}

	/**
	 * Prefers the username stored in preferences and falls back to Setting.USERNAME when that is
	 * empty. A null result from the database makes every later save report failure through message
	 * 2.
	 */
	private void loadUser() {
		String username = iPre.getString("username", "");
		if (username.equals("")) {
			username = Setting.USERNAME;
		}
		this.user = this.db.getTelriRioUser(username);
	}

	private void initWidget() {
		saveBtn = (Button) findViewById(R.id.save_btn);
		cancelBtn = (Button) findViewById(R.id.quit_btn);
		maleCb = (RadioButton) findViewById(R.id.male_cb);
		femaleCb = (RadioButton) findViewById(R.id.female_cb);
		otherCb = (RadioButton) findViewById(R.id.other_cb);
		nameEt = (EditText) findViewById(R.id.name_et);
		disEt = (EditText) findViewById(R.id.dis_et);

		// Giving the container focus at start keeps either edit text from taking focus first.
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.rl);
		rl.setFocusableInTouchMode(true);
		rl.setFocusable(true);
		rl.requestFocus();

		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				progressDialog = new ProgressDialog(PersonalCenterEditAct.this);
				progressDialog.setMessage("努力加载中…");
				progressDialog.show();

				new Thread(new Runnable() {
					@Override
					public void run() {
						if (user == null) { // no local user to send: the save fails
							handler.sendEmptyMessage(2);
						} else if (online.online()) {
							String xmlString = loadUserSyncData();
							if (postUserSync(xmlString)) {
								if (user != null) {
									// Here the nickname and introduction are written as they are,
									// even when empty. By contrast, the payload built by
									// loadUserSyncData kept the old values for empty fields.
									user.nick_name = nameEt.getText()
											.toString();
									// Uses the same mapping as the payload: male 0, female 1,
									// anything else 2.
									if (maleCb.isChecked()) {
										user.sex = 0;
									} else if (femaleCb.isChecked()) {
										user.sex = 1;
									} else {
										user.sex = 2;
									}
									user.intoduction = disEt.getText()
											.toString();
									db.getDB().updateUser(user);
								}
								handler.sendEmptyMessage(0);
							} else {
								handler.sendEmptyMessage(2);
								return;
							}
						} else {
							handler.sendEmptyMessage(1);
						}
					}
				}).start();
			}
		});

		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Re-encodes the payload as UTF-8, posts it with the agent's session key, and scans every
	 * "code" element of the reply. Only the last one counts, and success needs its text to be
	 * exactly "1". A null response, an HttpException or an encoding error all yield false.
	 */
	private boolean postUserSync(String data) {
		boolean success = false;
		String code = null;
		try {
			String userSyncString = new String(data.getBytes("UTF-8"), "UTF-8");
			Response res = agent
					.postSyncUser(agent.getSkey(), userSyncString);

			if (res != null) {
				Log.e(TAG, "----------->" + res.asString());
				NodeList nodeList = res.asDocument()
						.getElementsByTagName("code");
				if (nodeList != null) {
					for (int i = 0; i < nodeList.getLength(); i++) {
						Node node = nodeList.item(i);
						code = String.valueOf(node.getTextContent());
					}
					if ("1".equals(code)) {
						success = true;
					}
				}
			}
		} catch (HttpException e1) {
			e1.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return success;
	}

	/**
	 * 返回用户编辑个人信息的xml
	 */
	public String loadUserSyncData() {
		// Sex comes from the radio buttons (female checked gives 1) and is passed to UserDTO
		// separately from the user. Nickname and introduction overwrite the user's fields only
		// when non-empty, so a cleared field sends the stored value. This changes the shared user
		// object before the post is known to succeed.
		int sex;
		if (maleCb.isChecked()) {
			sex = 0;
		} else if (femaleCb.isChecked()) {
			sex = 1;
		} else {
			sex = 2;
		}

		String nickName = nameEt.getText().toString();
		String intoduction = disEt.getText().toString();
		if (!"".equals(nickName)) {
			user.nick_name = nickName;
		}
		if (!"".equals(intoduction)) {
			user.intoduction = intoduction;
		}
		UserDTO userDTO = new UserDTO(user, sex);
		return UserDTO.createXMLString(userDTO);
	}

	@Override
	public void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
		// isActive is false when returning from the background. In that case, a true "SRCEEN_LOCK"
		// preference starts the screen lock activity on top of this one.
		if (!isActive) {
			System.out.println("进入前台");
			isActive = true;
			boolean is_screen_lock = iPre.getBoolean("SRCEEN_LOCK", false);
			if (is_screen_lock) {
				Intent startintent = new Intent(getApplicationContext(),
						ScreenBaseActivity.class);
				startActivity(startintent);
			}
		}
		Intent intent = getIntent();
		String name = intent.getStringExtra("name");
		String sex = intent.getStringExtra("sex");
		String dis = intent.getStringExtra("dis");
		if (name != null) {
			nameEt.setText(name);
		}
		// Any sex text other than the male and female labels selects the third button.
		if (sex != null) {
			if (sex.equals("男")) {
				maleCb.setChecked(true);
			} else if (sex.equals("女")) {
				femaleCb.setChecked(true);
			} else {
				otherCb.setChecked(true);
			}
		}

		if (dis != null) {
			disEt.setText(dis);
		}
		// the launch values fill the fields once; later resumes keep the user's edits
		intent.replaceExtras((Bundle) null);
	}

}
