/*
 * Last navigation page: tapping the go button stores isFirstLogin as "false" in the shared
 * preferences and calls the application singleton's exit. It then resets the global user id, name,
 * icon and login flag to fixed defaults, opens MainActivity and finishes itself.
 */
package com.tallenex.android.functionnav;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tallenex.android.R;
import com.tallenex.android.telriRioApplication;
import com.tallenex.android.main.MainActivity;
import com.tallenex.utils.InfoConstants;
import com.tallenex.utils.Setting;
import com.tallenex.utils.SharedPreUtils;

public class NavFifthPageAct extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		telriRioApplication.getInstance().addActivity(this);
		setContentView(R.layout.nav_5_page);
		findViewById(R.id.go_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPreUtils.setSharePre(NavFifthPageAct.this,
						"com.tallenex.android_preferences", "isFirstLogin", "false");
				telriRioApplication.getInstance().exit();
				Intent intent = new Intent();
				// These are static fields, so the reset values stay visible to every other class
				// in the process until something assigns them again.
				Setting.USER_ID = 0;
				Setting.USERNAME = "体验用户";
				Setting.USERICON = "default";
				InfoConstants.LoginState = false;
				intent.setClass(NavFifthPageAct.this, MainActivity.class);
				NavFifthPageAct.this.startActivity(intent);
				NavFifthPageAct.this.finish();
			}
		});
	}
}
