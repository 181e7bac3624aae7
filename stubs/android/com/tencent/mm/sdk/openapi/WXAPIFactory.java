/* Stand-in for the WeChat SDK WXAPIFactory (the SDK is not served by any registry): makes the
 * IWXAPI stand-in. Billing is a plain stand-in: every payment answers "not paid" (errCode -2). */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import cn.sharesdk.framework.ShareSDK;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {

	private static final String EXTRA_COMMAND_TYPE = "_wxapi_command_type";

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		// The appId is ignored in this stub, and WeChat counts as installed only while a ShareSDK
		// WeChat account is set.
		return new StandInWXAPI(context.getApplicationContext());
	}

	private static class StandInWXAPI implements IWXAPI {

		private final Context context;

		StandInWXAPI(Context context) {
			this.context = context;
		}

		@Override
		public boolean registerApp(String appId) {
			return true;
		}

		@Override
		public boolean isWXAppInstalled() {
			return ShareSDK.isWechatAccountSet();
		}

		@Override
		public boolean isWXAppSupportAPI() {
			return ShareSDK.isWechatAccountSet();
		}

		@Override
		public boolean sendReq(BaseReq req) {
			// Only pay requests get an answer here, while the WeChat SDK passes any request on to
			// WeChat.
			if (!isWXAppInstalled() || !(req instanceof PayReq)) {
				return false;
			}
			final Intent intent = new Intent();
			intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(EXTRA_COMMAND_TYPE, ConstantsAPI.COMMAND_PAY_BY_WX);
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					context.startActivity(intent);
				}
			});
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || intent.getIntExtra(EXTRA_COMMAND_TYPE, 0) != ConstantsAPI.COMMAND_PAY_BY_WX) {
				return false;
			}
			PayResp resp = new PayResp();
			// The answer is always "cancelled" in this stub, while WeChat reports the real outcome
			// of the payment.
			resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
			handler.onResp(resp);
			return true;
		}
	}
}
