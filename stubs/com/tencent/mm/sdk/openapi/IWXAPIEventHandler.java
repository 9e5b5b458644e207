// Stand-in for com.tencent.mm.sdk.openapi.IWXAPIEventHandler of the WeChat Android SDK.
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {
	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
