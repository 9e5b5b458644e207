// Stand-in for com.tencent.mm.sdk.openapi.ShowMessageFromWX of the WeChat Android SDK.
package com.tencent.mm.sdk.openapi;

/**
 * No Resp class here, unlike the SDK.
 */
public class ShowMessageFromWX {

	public static class Req extends BaseReq {
		public WXMediaMessage message;

		public int getType() {
			return 4;
		}
	}
}
