// Stand-in of the old WeChat SDK's WXAPIFactory: no WeChat here. The api it makes reports
// "installed" as the static flag says and keeps each request it sends in SENT for tests to read.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {
	/** Stand-in: whether WeChat counts as installed; the requests sendReq took. */
	public static boolean installed = true;
	public static final List<BaseReq> SENT = new ArrayList<BaseReq>();

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			public boolean registerApp(String id) {
				return true;
			}

			public boolean isWXAppInstalled() {
				return installed;
			}

			// Any request is taken while installed, unlike the SDK, whose sendReq rejects a
			// request failing checkArgs.
			public boolean sendReq(BaseReq req) {
				if (!installed) {
					return false;
				}
				SENT.add(req);
				return true;
			}
		};
	}
}
