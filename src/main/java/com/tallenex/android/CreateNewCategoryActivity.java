/*
 * Lets the user add a note category. Tapping the create button with a non-empty name builds a
 * Category stamped with the current user and time and writes it through replace. On success the
 * screen returns RESULT_CATEGORY with its launching intent and closes; the back button closes it
 * with no result. registerListener runs after setContentView because its view lookups need the
 * inflated layout.
 */
package com.tallenex.android;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.telririo.database.telriRioDatabase;
import com.tallenex.android.main.TelririoBaseActivity;
import com.tallenex.data.Category;
import com.tallenex.database.DatabaseRobot;
import com.tallenex.utils.Setting;
import com.tallenex.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;

public class CreateNewCategoryActivity extends TelririoBaseActivity {
	public static final String LAUNCH_ACTION = "com.tallenex.android.CREATENEWCATEGORYACTIVITY";
	private Intent intent=null;
	// 创建分类页面的按钮
	private Button create_new_category = null;
	// 创建分类页面的文本框
	private EditText create_category_edit_et = null;
	protected Bundle mBundle;
	private static DatabaseRobot idb;
	private static final String TAG="CreateNewCategoryActivity";
	public static final int RESULT_CATEGORY = 13;

	/**
	 * REORDER_TO_FRONT brings an existing instance of this screen forward instead of stacking a
	 * new one.
	 */
	public static Intent createIntent() {
		Intent intent = new Intent(LAUNCH_ACTION);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		return intent;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_category_notename);
		telriRioApplication.getInstance().addActivity(this);
		context = this;
		// The static idb is replaced on every onCreate.
		idb = new DatabaseRobot(telriRioDatabase.getInstance());
		intent=getIntent();
		registerListener();
	}

	/** 处理各个按键的事件监听器 */
	private void registerListener() {
		create_category_edit_et = (EditText) findViewById(R.id.create_category_edit_et);
		create_new_category = (Button) findViewById(R.id.create_category_achieve);
		create_new_category.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Log.e(TAG, "保存返回");
				// An empty name does nothing and shows no message; a name made only of spaces is
				// still accepted.
				String catename = create_category_edit_et.getText().toString();
				// 判断输入框内有输入
				if (!catename.equals("")) {
					// 构造Category实体类
					Category category = new Category();
					// 生成ID
					category.cat_id = Utils.generateID(Setting.USER_ID);
					category.name = catename;
					category.privacy = 0;
					// One Date is used for both times, so a new category has equal create and
					// update times.
					Date d = new Date();
					category.create_time = d;
					category.update_time = d;
					category.user_id = Setting.USER_ID;
					category.deleted = 0;

					// A return value of -1 from replace counts as failure and shows a toast; any
					// other value counts as saved.
					if ((int) idb.getDB().replace(category) != -1) {
						// The caller receives result code 13 together with the intent this screen
						// was started with.
						setResult(RESULT_CATEGORY, intent);
						 MobclickAgent.onEvent(CreateNewCategoryActivity.this, "createCat");
						finish();
					} else {
						Toast.makeText(CreateNewCategoryActivity.this,
								"添加分类失败！", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
