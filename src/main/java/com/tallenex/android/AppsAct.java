/*
 * Lists a fixed set of recommended apps and, when one is tapped, opens DownLoadApk's download
 * dialog for it. The three static arrays are parallel by index and become the rows of a
 * SimpleAdapter.
 */
package com.tallenex.android;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.tallenex.android.main.TelririoBaseActivity;
import com.tallenex.utils.DownLoadApk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Recommended apps. Row i is DownLoadApk's app i + 1.
 */
public class AppsAct extends TelririoBaseActivity {

	/**
	 * Parallel to NAMES and INFOS: index i of each array describes the same row, so all three must
	 * keep the same order and length.
	 */
	private static final int[] ICONS = { R.drawable.icon1, R.drawable.icon5,
			R.drawable.telririo_logo, R.drawable.icon_zhijizhibi };
	private static final String[] NAMES = { "微部落", "手迹Pro", "海知笔记", "知己知彼" };
	private static final String[] INFOS = { "企业内部的微博社区", "手写笔记，保存真实笔迹",
			"随时记录，云端同步", "通讯录管理与备份" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.applications);
		context = this;
		telriRioApplication.getInstance().addActivity(this);

		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ArrayList<Map<String, Object>> apps = new ArrayList<Map<String, Object>>();
		// The loop runs over NAMES.length, so an ICONS or INFOS array shorter than NAMES would
		// throw ArrayIndexOutOfBoundsException here.
		for (int i = 0; i < NAMES.length; i++) {
			Map<String, Object> app = new HashMap<String, Object>();
			app.put("img", ICONS[i]);
			app.put("name", NAMES[i]);
			app.put("info", INFOS[i]);
			apps.add(app);
		}
		ListView list = (ListView) findViewById(R.id.list);
		// Keys and view ids pair by position: "img" fills appimg, "name" fills appname and "info"
		// fills appinfo.
		list.setAdapter(new SimpleAdapter(this, apps, R.layout.appsitem,
				new String[] { "img", "name", "info" },
				new int[] { R.id.appimg, R.id.appname, R.id.appinfo }));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// position counts from 0, so tapping the first row (position 0) asks DownLoadApk for
			// app 1.
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A new DownLoadApk each time: it adds the app number to its notification ids.
				new DownLoadApk(AppsAct.this).showDialog(position + 1);
			}
		});
	}
}
