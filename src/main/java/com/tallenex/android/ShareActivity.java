/*
 * Compose screen that posts to Weibo through StatusesAPI. onCreate rebuilds an access token from
 * the intent extras, fills the text from the "name" and "info" extras, and shows the saved share
 * picture when its file exists; a text watcher keeps the remaining-characters counter current.
 * Send picks a text-only update or a picture upload depending on whether mPicPath is still set,
 * and the RequestListener callbacks report the result on the UI thread.
 */
package com.tallenex.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tallenex.android.main.TelririoBaseActivity;
import com.tallenex.utils.Setting;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.File;

/**
 * Weibo compose screen: the note's title and description plus the note picture saved at
 * Setting.SHARE_IMG_PATH, at most 140 characters.
 */
public class ShareActivity extends TelririoBaseActivity implements View.OnClickListener, RequestListener {
	/**
	 * The counter and the send check both measure String length, so 141 characters turn the
	 * counter red at -1 and Send refuses the text.
	 */
	private static final int WEIBO_MAX_LENGTH = 140;

	private EditText mEdit = null;
	private TextView mTextNum = null;
	private View mPicLayout = null;
	/**
	 * Empty means there is no picture to send. It is set only when the share image file exists and
	 * is cleared when the user removes the picture.
	 */
	private String mPicPath = "";
	private Oauth2AccessToken accessToken = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weibosdk_share_mblog_view);
		context = this;
		telriRioApplication.getInstance().addActivity(this);

		// The expiry comes as an absolute time (long) from a kept token, or as expires_in seconds
		// (String) from a new sign-in.
		Object expires = getIntent().getExtras().get("com.weibo.android.token.expires");
		// Example for a kept token: an expiry 3,600,000 ms after now gives the string "3600".
		String expiresIn = expires instanceof Long
				? String.valueOf(((Long) expires - System.currentTimeMillis()) / 1000)
				: String.valueOf(expires);
		accessToken = new Oauth2AccessToken(getIntent().getStringExtra("com.weibo.android.accesstoken"), expiresIn);

		findViewById(R.id.weibosdk_btnClose).setOnClickListener(this);
		findViewById(R.id.weibosdk_btnSend).setOnClickListener(this);
		findViewById(R.id.weibosdk_ll_text_limit_unit).setOnClickListener(this);
		findViewById(R.id.weibosdk_ivDelPic).setOnClickListener(this);
		mTextNum = (TextView) findViewById(R.id.weibosdk_tv_text_limit);
		mPicLayout = findViewById(R.id.weibosdk_flPic);

		mEdit = (EditText) findViewById(R.id.weibosdk_etEdit);
		mEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// This runs after every edit, including the prefill below, so the counter is
				// already right before the user types. Example: 150 characters give -10, shown in
				// red.
				int left = WEIBO_MAX_LENGTH - s.length();
				mTextNum.setText(String.valueOf(left));
				mTextNum.setTextColor(left < 0 ? Color.RED : Color.GRAY);
			}
		});
		String name = getIntent().getStringExtra("name");
		String info = getIntent().getStringExtra("info");
		// Name and info are joined with one space, and a null part becomes empty: name "A" with no
		// info gives "A", and no name with info "B" gives " B".
		mEdit.setText((name == null ? "" : name) + (info == null ? "" : " " + info));

		// When the file is missing, the picture area is hidden and mPicPath stays empty, so Send
		// posts text only.
		if (new File(Setting.SHARE_IMG_PATH).exists()) {
			mPicPath = Setting.SHARE_IMG_PATH;
			((ImageView) findViewById(R.id.weibosdk_ivImage)).setImageBitmap(BitmapFactory.decodeFile(mPicPath));
		} else {
			mPicLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.weibosdk_btnClose:
			finish();
			break;
		case R.id.weibosdk_btnSend:
			String content = mEdit.getText().toString();
			// Over-long text only shows a toast; nothing is sent and the screen stays open.
			if (content.length() > WEIBO_MAX_LENGTH) {
				Toast.makeText(this, "微博内容不能超过140字", Toast.LENGTH_SHORT).show();
			} else if (mPicPath.length() == 0) {
				// Both calls finish asynchronously through this activity's onComplete or onError.
				new StatusesAPI(accessToken).update(content, "", "", this);
			} else {
				new StatusesAPI(accessToken).upload(content, mPicPath, "", "", this);
			}
			break;
		// The counter area also works as a clear-all button, behind a confirmation dialog.
		case R.id.weibosdk_ll_text_limit_unit:
			new AlertDialog.Builder(this).setTitle(R.string.weibosdk_attention)
					.setMessage(R.string.weibosdk_delete_all)
					.setPositiveButton(R.string.weibosdk_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mEdit.setText("");
						}
					}).setNegativeButton(R.string.weibosdk_cancel, null).create().show();
			break;
		case R.id.weibosdk_ivDelPic:
			new AlertDialog.Builder(this).setTitle(R.string.weibosdk_attention)
					.setMessage(R.string.weibosdk_del_pic)
					.setPositiveButton(R.string.weibosdk_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Clearing the path, and not only hiding the view, is what makes the
							// next Send use update instead of upload.
							mPicPath = "";
							mPicLayout.setVisibility(View.GONE);
						}
					}).setNegativeButton(R.string.weibosdk_cancel, null).create().show();
			break;
		}
	}

	@Override
	public void onComplete(String response) {
		// The listener may be called off the main thread, so the toast and finish are posted to
		// the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(ShareActivity.this, R.string.weibosdk_send_sucess, Toast.LENGTH_LONG).show();
				finish();
			}
		});
	}

	@Override
	public void onError(final WeiboException e) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(ShareActivity.this,
						getString(R.string.weibosdk_send_failed) + ":" + e.getMessage(), Toast.LENGTH_LONG).show();
			}
		});
	}
}
