// Stand-in for com.weibo.sdk.android.sso.SsoHandler of the Sina Weibo Android SDK: signs in through the
// Weibo client (package com.sina.weibo) as SSO does: authorize starts it for a result and authorizeCallBack
// hands its answer (extras access_token, expires_in) to the listener. Without the client: cancelled.
package com.weibo.sdk.android.sso;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;

public class SsoHandler {
	public static final int REQUEST_CODE = 32973;
	private final Activity activity;
	private WeiboAuthListener listener;

	/**
	 * The Weibo instance is ignored, whereas the SDK's handler keeps it to fall back to web-dialog
	 * login.
	 */
	public SsoHandler(Activity activity, Weibo weibo) {
		this.activity = activity;
	}

	public void authorize(WeiboAuthListener listener) {
		this.listener = listener;
		try {
			activity.getPackageManager().getPackageInfo("com.sina.weibo", 0);
		} catch (PackageManager.NameNotFoundException e) {
			listener.onCancel();
			return;
		}
		activity.startActivityForResult(new Intent().setClassName("com.sina.weibo", "com.sina.weibo.SSOActivity"),
				REQUEST_CODE);
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE || listener == null) {
			return;
		}
		if (resultCode == Activity.RESULT_OK && data != null) {
			listener.onComplete(data.getExtras());
		} else {
			listener.onCancel();
		}
	}
}
