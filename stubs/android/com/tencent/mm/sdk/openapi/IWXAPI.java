/* Stand-in for the WeChat SDK IWXAPI (the SDK is not served by any registry), made by
 * WXAPIFactory.createWXAPI. WeChat counts as installed while a WeChat account is set in the
 * ShareSDK stand-in (ShareSDK.setWechatAccount). As with WeChat itself, sendReq(PayReq) answers by
 * starting <app package>.wxapi.WXPayEntryActivity (on the main thread) with a pay answer in the
 * intent; that screen hands its intent to handleIntent, which calls onResp with a PayResp. The
 * result is always "not paid" (errCode -2). */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	boolean isWXAppSupportAPI();

	/** False when WeChat is not installed; then no answer comes. */
	boolean sendReq(BaseReq req);

	/** True when the intent carries a WeChat answer, which then goes to handler.onResp. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
