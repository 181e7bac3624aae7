/*
 * Confirmation screen after registering for an event, with buttons to share it to WeChat friends
 * or Moments. dealLogicBeforeInitView reads the event and share type from the intent and sets
 * result 1004 at once; initView fills the texts and click listeners. A share click builds webpage
 * ShareParams in share() and hands them to ShareSDK. Because this activity is the
 * PlatformActionListener, onComplete then reports the share through ExerciseRequest.shareWeChat
 * with mHandler, and the reply is read in handleReturnMessage. onError only shows a message when
 * the WeChat client is missing or unsupported.
 */
package com.bramevel.since.juka.exercise.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bramevel.since.juka.R;
import com.bramevel.since.juka.application.MyApplication;
import com.bramevel.since.juka.exercise.request.ExerciseRequest;
import com.bramevel.since.juka.framwork.activity.InsideHandlerBaseActivity;
import com.bramevel.since.juka.framwork.config.HttpResponseConfig;
import com.bramevel.since.juka.home.entity.ExerciseEntity;
import com.bramevel.since.juka.utils.MyLogUtil;
import com.bramevel.since.juka.utils.SaveUserInfoUtil;

import java.util.HashMap;

/**
 * DESC:报名成功后的分享界面
 * extra "exerciseentity" 活动，"sharetype" 1 免费报名 / 2 付费报名
 * 返回 resultCode 1004，活动详情页据此刷新
 */
public class ShareAfterPayActivty extends InsideHandlerBaseActivity implements PlatformActionListener {

	@ViewInject(R.id.head_back_layout)
	private RelativeLayout mBack;
	@ViewInject(R.id.head_title)
	private TextView mTitle;
	@ViewInject(R.id.share_after_pay_result_text)
	private TextView mResultText;
	@ViewInject(R.id.share_after_pay_exercise_title)
	private TextView mExerciseTitle;
	@ViewInject(R.id.share_after_pay_wechat)
	private TextView mShareWechat;
	@ViewInject(R.id.share_after_pay_wechat_moments)
	private TextView mShareWechatMoments;
	@ViewInject(R.id.share_after_pay_finish_button)
	private Button mFinishButton;

	private ExerciseEntity mExerciseEntity;
	private int mShareType;

	/**
	 * The Handler passed to ExerciseRequest.shareWeChat in onComplete. It is made with this
	 * activity as its argument.
	 */
	private final MyHandler<ShareAfterPayActivty> mHandler = new MyHandler<ShareAfterPayActivty>(this);

	@Override
	public void handleReturnMessage(Message msg) {
		// Replies are told apart by arg1, so only the SHARE_WECHAT reply is acted on here; other
		// messages are ignored.
		switch (msg.arg1) {
		case ExerciseRequest.SHARE_WECHAT:
			String shareResult = (String) msg.obj;
			MyLogUtil.getInstance("sharedebug").print("----------shareResult---------" + shareResult);
			switch (msg.what) {
			case HttpResponseConfig.CONNET_SUCCESS:
				showToast("分享成功！");
				dismissProgressDialog();
				break;
			case HttpResponseConfig.CONNET_ERROR:
				showToast("分享成功！");
				dismissProgressDialog();
				break;
			// The progress dialog opened in onComplete is closed before the retry hint is shown.
			case HttpResponseConfig.SERVER_ERROR:
				dismissProgressDialog();
				showToast("网络不给力，请稍候重试！");
				break;
			}
			break;
		}
	}

	@Override
	public void setFullScreen() {

	}

	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_share_after_pay_layout);
	}

	@Override
	public void dealLogicBeforeInitView(Bundle savedInstanceState) {
		ViewUtils.inject(this);
		// This is null when the extra is absent; initView checks for that before showing the
		// title.
		mExerciseEntity = getIntent().getParcelableExtra("exerciseentity");
		// The default is 1, so a caller that omits sharetype gets the free-registration wording.
		mShareType = getIntent().getIntExtra("sharetype", 1);
		MyLogUtil.getInstance("sharedebug").print("----ShareAfterPayActivty----mExerciseEntity-------" + mExerciseEntity + "----mShareType----" + mShareType);
		// 无论怎样离开本界面，都通知上一界面刷新报名状态
		setResult(1004, new Intent());
	}

	@Override
	public void initView() {
		mTitle.setText("报名成功");
		// Only 2 shows the paid wording; 1 and any other value show the plain registration text.
		if (mShareType == 2) {
			mResultText.setText("支付成功，报名活动成功！");
		} else {
			mResultText.setText("报名活动成功！");
		}
		if (mExerciseEntity != null) {
			mExerciseTitle.setText(mExerciseEntity.getTitle());
		}
		mBack.setOnClickListener(this);
		mShareWechat.setOnClickListener(this);
		mShareWechatMoments.setOnClickListener(this);
		mFinishButton.setOnClickListener(this);
	}

	@Override
	public void dealLogicAfterInitView() {

	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.head_back_layout:
		case R.id.share_after_pay_finish_button:
			finish();
			break;
		case R.id.share_after_pay_wechat:
			// Each click builds a fresh ShareParams of the platform's own subclass, so one share's
			// fields never carry into the next.
			Platform wx = ShareSDK.getPlatform(Wechat.NAME);//获取微信平台
			Wechat.ShareParams wxsp = new Wechat.ShareParams();
			share(wx, wxsp);
			break;
		case R.id.share_after_pay_wechat_moments:
			Platform wxCircle = ShareSDK.getPlatform(WechatMoments.NAME);
			WechatMoments.ShareParams wxciclesp = new WechatMoments.ShareParams();
			share(wxCircle, wxciclesp);
			break;
		default:
			break;
		}
	}

	/**
	 * 以网页形式分享活动
	 */
	public void share(Platform platform, Platform.ShareParams shareParams) {
		// The static session is empty in a fresh process, so it is restored before the nickname is
		// read.
		if (MyApplication.userInfo == null) {
			SaveUserInfoUtil.restoreApplicationInfo(this);
		}
		// The listener is set before share so that this activity's onComplete, onError and
		// onCancel receive the outcome.
		platform.setPlatformActionListener(this);//设置分享事件回调
		shareParams.setTitle(MyApplication.userInfo.getNickname() + "参加了一个聚会，你也快点来吧!");//分享标题
		shareParams.setText(mExerciseEntity.getTitle());//分享文本
		String imgUrl = mExerciseEntity.getPoster();
		// A poster path without "http" is treated as relative and gets the image host prepended;
		// for example "a.jpg" becomes that host followed by "a.jpg". A null poster stays null.
		if (imgUrl != null && !imgUrl.contains("http")) {
			imgUrl = "http://images.example/" + imgUrl;
		}
		shareParams.setImageUrl(imgUrl);//网络图片url
		// The shared link carries the event's game_id as a query value; for example game_id 12
		// ends the link with "?game_id=12".
		shareParams.setUrl("http://www.coupon-share.example/coupon?game_id=" + mExerciseEntity.getGame_id());
		shareParams.setShareType(Platform.SHARE_WEBPAGE);//以网页形式分享
		platform.share(shareParams);
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
		MyLogUtil.getInstance("sharedebug").print("----------onComplete------hashMap----" + hashMap);
		// The work moves to the UI thread because it opens a progress dialog; the thread this
		// callback arrives on is not relied upon.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (MyApplication.userInfo == null) {
					SaveUserInfoUtil.restoreApplicationInfo(ShareAfterPayActivty.this);
				}
				showProgressDialog();
				// Tells the server about the share using the user's uid, the event's game_id and
				// the verify string; the third argument is always 1 here.
				ExerciseRequest.shareWeChat(mHandler, MyApplication.userInfo.getUid(), mExerciseEntity.getGame_id(), 1, MyApplication.verify);
			}
		});
	}

	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		MyLogUtil.getInstance("sharedebug").print("----------onError----------" + platform + "----throwable-----" + throwable);
		// The failure is recognised by the exception's simple class name, so no exception classes
		// need importing. Only these three names produce a toast; any other error is just logged.
		String errMsg = throwable.getClass().getSimpleName();
		if ("WechatClientNotExistException".equals(errMsg) || "WechatTimelineNotSupportedException".equals(errMsg) || "WechatFavoriteNotSupportedException".equals(errMsg)) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showToast("您还没有安装微信客户端，无法使用微信分享和朋友圈分享功能");
				}
			});
		}
	}

	@Override
	public void onCancel(Platform platform, int action) {
		// A cancelled share is only logged, with no toast and no server request.
		MyLogUtil.getInstance("sharedebug").print("----------onCancel----------" + platform);
	}
}
