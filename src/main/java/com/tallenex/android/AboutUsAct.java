/*
 * About screen with a back button that finishes the activity and a label built from the fixed app
 * name and the version name that SettingSyncAct.getAppVersionName returns for this context.
 */
package com.tallenex.android;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tallenex.android.main.TelririoBaseActivity;

public class AboutUsAct extends TelririoBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_more_telririo);
		context = this;
		telriRioApplication.getInstance().addActivity(this);

		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView versionName = (TextView) findViewById(R.id.versionName);
		// The name and the version are joined with no space between them.
		versionName.setText("微笔记" + SettingSyncAct.getAppVersionName(this));
	}
}
