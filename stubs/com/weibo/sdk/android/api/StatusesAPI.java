// Stand-in for com.weibo.sdk.android.api.StatusesAPI of the Sina Weibo Android SDK: there is no
// Weibo server to post to, so every post answers with an error.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

public class StatusesAPI {

	public StatusesAPI(Oauth2AccessToken accessToken) {
	}

	/**
	 * Here and in upload, onError fires at once on the caller's thread, not from an SDK worker
	 * thread.
	 */
	public void update(String content, String lat, String lon, RequestListener listener) {
		listener.onError(new WeiboException("Weibo is not available"));
	}

	public void upload(String content, String file, String lat, String lon, RequestListener listener) {
		listener.onError(new WeiboException("Weibo is not available"));
	}
}
