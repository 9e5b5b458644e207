// Stand-in for com.tencent.mm.sdk.openapi.SendMessageToWX of the WeChat Android SDK.
package com.tencent.mm.sdk.openapi;

/**
 * No Resp class here, unlike the SDK.
 */
public class SendMessageToWX {

	public static class Req extends BaseReq {
		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;

		public int getType() {
			return 2;
		}
	}
}
