// Stand-in of the old WeChat SDK's IWXAPI (libammsdk is served by no registry); see WXAPIFactory.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	boolean sendReq(BaseReq req);
}
