// Stand-in for the WeChat SDK: the app's handle on WeChat, made by WXAPIFactory.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	boolean registerApp(String appId);

	/** Whether the WeChat app (package com.tencent.mm) is installed. */
	boolean isWXAppInstalled();

	/** Hands the request to WeChat; false when WeChat is not installed. */
	boolean sendReq(SendMessageToWX.Req req);
}
