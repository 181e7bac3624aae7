/*
 * Shows the entry ticket for one game, whose id arrives in the "gameID" intent extra, next to the
 * cached user's profile. dealLogicAfterInitView shows a progress dialog and requests the ticket,
 * and the reply reaches handleReturnMessage through mHandler. On success, parseResult fills the
 * views from the parsed SimpleTicket and MyApplication.userInfo. It then calls createZXingImage,
 * which encodes the same data as a JSON QR image and dismisses the dialog. The error branches
 * dismiss the dialog and show a toast instead.
 */
package com.bramevel.since.juka.my.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bramevel.since.juka.R;
import com.bramevel.since.juka.application.MyApplication;
import com.bramevel.since.juka.framwork.activity.InsideHandlerBaseActivity;
import com.bramevel.since.juka.framwork.config.HttpResponseConfig;
import com.bramevel.since.juka.login.entity.UserInfo;
import com.bramevel.since.juka.my.entity.QRcode;
import com.bramevel.since.juka.my.entity.SimpleTicket;
import com.bramevel.since.juka.my.entity.Ticket;
import com.bramevel.since.juka.my.request.MyRequest;
import com.bramevel.since.juka.utils.DateUtil;
import com.bramevel.since.juka.utils.DensityUtils;
import com.bramevel.since.juka.utils.ImageTools;
import com.bramevel.since.juka.utils.JsonUtil;
import com.bramevel.since.juka.utils.MyLogUtil;
import com.bramevel.since.juka.utils.SaveUserInfoUtil;

/**
 * Function : 我的门票界面
 */
public class MyTicketActivity extends InsideHandlerBaseActivity {
	@ViewInject(R.id.head_back_layout)
	private RelativeLayout mBackLayout;							// 返回按钮
	@ViewInject(R.id.head_title)
	private TextView mTitle;									// 标题
	@ViewInject(R.id.my_ticket_icon)
	private ImageView mImageIcon;								// 二维码
	@ViewInject(R.id.user_age_layout)
	private LinearLayout mAgeLayout;							// 年龄布局
	@ViewInject(R.id.user_age_icon)
	private ImageView mAgeIcon;									// 性别图标
	@ViewInject(R.id.user_age)
	private TextView mAge;										// 年龄
	@ViewInject(R.id.user_mobile)
	private TextView mMobile;									// 手机号码
	@ViewInject(R.id.user_nicknme)
	private TextView mNickName;									// 用户昵称
	@ViewInject(R.id.user_ticket_num)
	private TextView mTicketNum;								// 票的张数
	@ViewInject(R.id.user_is_check_ticket)
	private TextView mTicketStatus;								// 是否已验票
	@ViewInject(R.id.user_pay_money)
	private TextView mUserPayMoney;								// 支付金额
	
	/**
	 * Set by parseResult and then read by createZXingImage, so the QR code can only be built after
	 * a successful parse.
	 */
	private SimpleTicket mSimpleTicket;							// 门票信息实体类
	/**
	 * -1 when the starting intent carries no "gameID" extra; it is sent with the request and also
	 * written into the QR payload.
	 */
	private int mGameId;										// 游戏ID
	private MyHandler<MyTicketActivity> mHandler = new MyHandler<>(this); // 基类里面的handler
	
	@Override
	public void setFullScreen() {
	}

	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_my_ticket_layout);
	}

	@Override
	public void handleReturnMessage(Message msg) {
		
		switch (msg.arg1) {
		case MyRequest.GET_MY_TICKET:                                        // 获取我的门票
			String result = (String) msg.obj;
			MyLogUtil.getInstance("myticketdebug").print("----------result---------"+result);
			switch (msg.what) {
				case HttpResponseConfig.CONNET_SUCCESS:      // 成功
					parseResult(result);
					break;
				case HttpResponseConfig.CONNET_ERROR:          // 不成功    
					dismissProgressDialog();
					showToast(JsonUtil.getErrorMessage(result)); 
					break;
				case HttpResponseConfig.SERVER_ERROR:    
					dismissProgressDialog();
					showToast("网络异常，请稍候重试！");
					break;
			}
			break;
		}
	}

	public void parseResult(String result) {
		String data = JsonUtil.getKeyFindJsonStr(result, "data");
		// Parses only the "data" object of the reply; the profile fields shown below come from the
		// cached user, not from this reply.
		mSimpleTicket = JsonUtil.toEntity(data, SimpleTicket.class);
		UserInfo userInfo = MyApplication.userInfo;
		mNickName.setText(userInfo.getNickname());
		mAge.setText(DateUtil.calculateDatePoor(userInfo.getBirthday()));
		// Gender "0" selects the women badge and "1" the men badge. Any other value keeps whatever
		// the layout defines.
		if ("0".equals(userInfo.getGender())) {
			mAgeLayout.setBackgroundResource(R.drawable.women_radius_round_shape);
			mAgeIcon.setImageResource(R.drawable.women_icon);
		}else if ("1".equals(userInfo.getGender())) {
			mAgeLayout.setBackgroundResource(R.drawable.men_radius_round_shape);
			mAgeIcon.setImageResource(R.drawable.men_icon);
		}
		mMobile.setText(userInfo.getMobile());
		// The ticket count shown combines getNumber_0 and getNumber_1. createZXingImage repeats
		// the same expression, so the two must be changed together.
		mTicketNum.setText(""+(mSimpleTicket.getNumber_0()+mSimpleTicket.getNumber_1()));
		mUserPayMoney.setText(mSimpleTicket.getTotal_fee());
		// Only the exact string "0" shows as not checked; every other signin value, including
		// null, shows as checked.
		if ("0".equals(mSimpleTicket.getSignin())) {  // 未签到
			mTicketStatus.setText("未验票");
		}else { // 已经签到
			mTicketStatus.setText("已验票");
		}
		// 生成二维码
		createZXingImage(userInfo);
	}

	/**
	 * 生成二维码
	 */
	public void createZXingImage(UserInfo userInfo) {
		// The payload is a QRcode with source "juka" wrapping a Ticket. The Ticket holds the
		// count, mobile, uid, signin, game id as text, birthday, fee, gender and nickname. Gson
		// turns it into JSON, which is drawn as a square bitmap 120dp on each side, converted to
		// pixels for this screen.
		QRcode qRcode = new QRcode();
		Ticket ticket = new Ticket(""+(mSimpleTicket.getNumber_0()+mSimpleTicket.getNumber_1()), userInfo.getMobile(), userInfo.getUid(),   
				mSimpleTicket.getSignin(), ""+mGameId, userInfo.getBirthday(), mSimpleTicket.getTotal_fee(), userInfo.getGender(), userInfo.getNickname());
		qRcode.setContent(ticket);
		qRcode.setSource("juka");
		String qRcodeString = new Gson().toJson(qRcode);
		MyLogUtil.getInstance("ZXingdebug").print("---------qRcodeString----------"+qRcodeString);
		mImageIcon.setImageBitmap(ImageTools.create2DCoderBitmap(qRcodeString, DensityUtils.dp2px(this, 120), DensityUtils.dp2px(this, 120)));
		dismissProgressDialog();
	}
	
	@Override
	public void dealLogicBeforeInitView(Bundle savedInstanceState) {
		ViewUtils.inject(this);
		Intent intent = getIntent();
		// Read before initView so that dealLogicAfterInitView can send it with the ticket request.
		mGameId = intent.getIntExtra("gameID", -1);
	}

	@Override
	public void initView() {
		mTitle.setText("我的入场券");
		mBackLayout.setOnClickListener(this);
	}

	@Override
	public void dealLogicAfterInitView() {
		// Restores the saved user first, because the request below and parseResult both read
		// MyApplication.userInfo.
		if (MyApplication.userInfo == null) {
			SaveUserInfoUtil.restoreApplicationInfo(this);
		}
		showProgressDialog();
		MyRequest.getMyTicket(mHandler, MyApplication.userInfo.getUid(), mGameId, MyApplication.verify);
	}

	@Override
	public void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.head_back_layout:                  // 返回上一个界面
			finish();
			break;
		default:
			break;
		}
	}
}
