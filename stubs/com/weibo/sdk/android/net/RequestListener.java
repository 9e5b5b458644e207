// Stand-in for com.weibo.sdk.android.net.RequestListener of the Sina Weibo Android SDK.
package com.weibo.sdk.android.net;

import com.weibo.sdk.android.WeiboException;

public interface RequestListener {
	void onComplete(String response);

	void onError(WeiboException e);
}
