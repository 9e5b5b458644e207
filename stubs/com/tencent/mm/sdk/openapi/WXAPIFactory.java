// Stand-in for com.tencent.mm.sdk.openapi.WXAPIFactory of the WeChat Android SDK. The API it makes answers
// as WeChat would when its package com.tencent.mm is installed: Moments supported, a sent request handed to
// WeChat as an Intent, WeChat's reply (extra errCode) passed to onResp; without WeChat it answers 0/false.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			private boolean installed() {
				try {
					context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
			}

			public boolean registerApp(String id) {
				return installed();
			}

			public int getWXAppSupportAPI() {
				// A fixed value whenever the package exists, whereas the SDK reads the value from
				// the installed WeChat.
				return installed() ? 0x21020001 : 0;
			}

			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra("errCode")) {
					return false;
				}
				BaseResp resp = new BaseResp() {
				};
				resp.errCode = intent.getIntExtra("errCode", 0);
				handler.onResp(resp);
				return true;
			}

			// Unlike the SDK, this calls no checkArgs; a null message throws here.
			public boolean sendReq(BaseReq req) {
				if (!installed()) {
					return false;
				}
				Intent it = new Intent().setClassName("com.tencent.mm", "com.tencent.mm.plugin.base.stub.WXEntryActivity")
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("type", req.getType())
						.putExtra("transaction", req.transaction);
				if (req instanceof SendMessageToWX.Req) {
					SendMessageToWX.Req r = (SendMessageToWX.Req) req;
					it.putExtra("scene", r.scene).putExtra("description", r.message.description)
							.putExtra("thumbData", r.message.thumbData);
					if (r.message.mediaObject instanceof WXImageObject) {
						it.putExtra("imagePath", ((WXImageObject) r.message.mediaObject).imagePath);
					}
				}
				context.startActivity(it);
				return true;
			}
		};
	}
}
