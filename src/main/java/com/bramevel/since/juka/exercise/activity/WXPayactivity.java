/*
 * Takes the order JSON from the intent extra "order", builds a WeChat PayReq from its fields and
 * hands it to the WeChat client. The same activity also receives the client's answer:
 * dealLogicAfterInitView and onNewIntent both pass the intent to mWXApi.handleIntent, which calls
 * back onResp. A pay response with ERR_OK returns to ExerciseDetailsActivity; any other response,
 * the back button, a missing client or a failed send just closes this screen. mWXApi must exist
 * before onNewIntent can use it, and it is created from the order's appid.
 */
package com.bramevel.since.juka.exercise.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.bramevel.since.juka.R;
import com.bramevel.since.juka.framwork.activity.InsideHandlerBaseActivity;
import com.bramevel.since.juka.utils.JsonUtil;
import com.bramevel.since.juka.utils.MyLogUtil;
import com.bramevel.since.juka.utils.WeChatUtil;

/**
 * 微信支付：把服务器返回的订单（extra "order"）交给微信客户端支付
 * 微信的支付结果（errCode 0 成功）回到 handleIntent → onResp：
 * 成功 → 回到活动详情页（payresult 0，详情页再进入分享页）；未完成 → 提示后关闭，不报名。
 */
public class WXPayactivity extends InsideHandlerBaseActivity implements IWXAPIEventHandler {

	@ViewInject(R.id.head_back_layout)
	private RelativeLayout mBack;
	@ViewInject(R.id.head_title)
	private TextView mTitle;

	private IWXAPI mWXApi;
	private String mOrder;

	@Override
	public void setFullScreen() {

	}

	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_wxpay_layout);
	}

	@Override
	public void dealLogicBeforeInitView(Bundle savedInstanceState) {
		ViewUtils.inject(this);
		mOrder = getIntent().getStringExtra("order");
		MyLogUtil.getInstance("paydebug").print("------order------" + mOrder);
	}

	@Override
	public void initView() {
		mTitle.setText("微信支付");
		mBack.setOnClickListener(this);
	}

	@Override
	public void dealLogicAfterInitView() {
		// The app id comes from the order itself, so the WeChat API object is tied to whatever
		// appid the server put there.
		String appId = JsonUtil.getKeyFindJsonStr(mOrder, "appid");
		mWXApi = WXAPIFactory.createWXAPI(this, appId);
		// 微信返回支付结果时直接处理
		if (mWXApi.handleIntent(getIntent(), this)) {
			// When the intent is a WeChat result, it has already been passed to onResp, so no
			// second payment is started.
			return;
		}
		pay(appId);
	}

	/**
	 * 发起微信支付
	 */
	public void pay(String appId) {
		// Without a usable client, the screen closes at once rather than leaving the user on an
		// empty page.
		if (!WeChatUtil.isWXAppInstalledAndSupported(this, mWXApi)) {
			showToast("您还没有安装微信客户端，无法使用微信支付功能");
			finish();
			return;
		}
		// The app is registered with the client before sendReq, using the same appid as the
		// request.
		mWXApi.registerApp(appId);
		PayReq req = new PayReq();
		req.appId = appId;
		// Each PayReq field is copied from the order key of the same meaning. "package" goes into
		// packageValue because package is a Java keyword.
		req.partnerId = JsonUtil.getKeyFindJsonStr(mOrder, "partnerid");
		req.prepayId = JsonUtil.getKeyFindJsonStr(mOrder, "prepayid");
		req.nonceStr = JsonUtil.getKeyFindJsonStr(mOrder, "noncestr");
		req.timeStamp = JsonUtil.getKeyFindJsonStr(mOrder, "timestamp");
		req.packageValue = JsonUtil.getKeyFindJsonStr(mOrder, "package");
		req.sign = JsonUtil.getKeyFindJsonStr(mOrder, "sign");
		MyLogUtil.getInstance("paydebug").print("------prepayId------" + req.prepayId);
		// false means the request never reached the client, so the user is told and the screen
		// closes with nothing paid.
		if (!mWXApi.sendReq(req)) {
			showToast("微信支付调用失败，请稍候重试！");
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls see the result intent instead of the one that
		// started the payment.
		setIntent(intent);
		mWXApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {
		MyLogUtil.getInstance("paydebug").print("------onResp------errCode------" + resp.errCode);
		// Responses of any other type are ignored and leave this screen open.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
				showToast("支付成功！");
				// 回到活动详情页，由详情页的 onNewIntent 打开分享页
				Intent intent = new Intent(this, ExerciseDetailsActivity.class);
				intent.putExtra("payresult", 0);
				// CLEAR_TOP with SINGLE_TOP reuses the detail page already in the task and
				// finishes the screens above it, so the detail page receives payresult in
				// onNewIntent instead of a new copy opening.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			} else {
				showToast("支付未完成");
			}
			// The screen is finished after either outcome, so a second result never reaches it.
			finish();
		}
	}

	@Override
	public void handleReturnMessage(Message msg) {

	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.head_back_layout:
			// Leaving by the back button is reported the same way as a payment that did not
			// complete.
			showToast("支付未完成");
			finish();
			break;
		default:
			break;
		}
	}
}
