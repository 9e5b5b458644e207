/*
 * Shows the sync log text stored in shared preferences under "sync_log"/"content" and lets the
 * user clear it or go back. The screen registers itself with the application's activity list so
 * that exit() can close it.
 */
package com.tallenex.android;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tallenex.android.main.TelririoBaseActivity;
import com.tallenex.utils.SharedPreUtils;

public class SyncLogAct extends TelririoBaseActivity {

	private TextView logTv = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.synclog_layout);
		context = this;
		// Registering here lets telriRioApplication.exit() finish this screen along with the
		// others.
		telriRioApplication.getInstance().addActivity(this);
		
		initWidget();
		// Must run after initWidget(), because logTv is only assigned there and would still be
		// null before.
		setContent();
	}
	
	private void setContent(){
		String content = SharedPreUtils.getSharePre(this, "sync_log", "content");
		logTv.setText(content);
	}

	private void initWidget() {
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		findViewById(R.id.clear_content).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SharedPreUtils.setSharePre(SyncLogAct.this, "sync_log", "content", "");
				// Reads the preference back instead of setting the view directly, so the screen
				// shows exactly what is now stored, an empty string.
				setContent();
			}
		});
		
		logTv = (TextView) findViewById(R.id.log_tv);
	}
}
