/* Stand-in for the WeChat SDK WXAPIFactory (the SDK is not served by any registry): makes the
 * IWXAPI stand-in. Billing is a plain stand-in: every payment answers "not paid" (errCode -2)
 * unless a test's own call to setPayErrCode(0) says otherwise. */
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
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

	private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";

	private static final String EXTRA_TRANSACTION = "_wxapi_baseresp_transaction";

	private static final String EXTRA_PREPAY_ID = "_wxapi_payresp_prepayid";

	private static final String EXTRA_EXT_DATA = "_wxapi_payresp_extdata";

	private static int sPayErrCode = BaseResp.ErrCode.ERR_USER_CANCEL;

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new StandInWXAPI(context.getApplicationContext());
	}

	/** For tests only: the errCode every later payment answers with (0 = paid, -2 = not paid). */
	public static synchronized void setPayErrCode(int errCode) {
		sPayErrCode = errCode;
	}

	private static synchronized int getPayErrCode() {
		return sPayErrCode;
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
			if (!isWXAppInstalled() || !(req instanceof PayReq)) {
				return false;
			}
			PayReq payReq = (PayReq) req;
			final Intent intent = new Intent();
			intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(EXTRA_COMMAND_TYPE, ConstantsAPI.COMMAND_PAY_BY_WX);
			intent.putExtra(EXTRA_ERR_CODE, getPayErrCode());
			intent.putExtra(EXTRA_TRANSACTION, payReq.transaction);
			intent.putExtra(EXTRA_PREPAY_ID, payReq.prepayId);
			intent.putExtra(EXTRA_EXT_DATA, payReq.extData);
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					try {
						context.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						// No pay result screen in the app: the answer is lost, as with WeChat.
					}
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
			resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
			resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
			resp.prepayId = intent.getStringExtra(EXTRA_PREPAY_ID);
			resp.extData = intent.getStringExtra(EXTRA_EXT_DATA);
			handler.onResp(resp);
			return true;
		}
	}
}
