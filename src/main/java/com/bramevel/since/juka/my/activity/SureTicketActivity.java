/*
 * Confirmation screen for checking in one ticket. initView fills the user details and check state
 * from a Ticket passed in the intent. Tapping the confirm button starts MyRequest.checkTicket with
 * mHandler and shows a progress dialog. The reply arrives in handleReturnMessage: arg1 names the
 * request and what names the outcome. On success the screen broadcasts a list-refresh action and
 * finishes; on either error it shows a toast and stays open.
 */
package com.bramevel.since.juka.my.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bramevel.since.juka.R;
import com.bramevel.since.juka.application.MyApplication;
import com.bramevel.since.juka.framwork.activity.InsideHandlerBaseActivity;
import com.bramevel.since.juka.framwork.config.HttpResponseConfig;
import com.bramevel.since.juka.my.entity.Ticket;
import com.bramevel.since.juka.my.request.MyRequest;
import com.bramevel.since.juka.utils.DateUtil;
import com.bramevel.since.juka.utils.SaveUserInfoUtil;

public class SureTicketActivity extends InsideHandlerBaseActivity{
	@ViewInject(R.id.head_title) private TextView mTitle;
	@ViewInject(R.id.head_back_layout) private RelativeLayout mBackLayout;
	@ViewInject(R.id.user_nicknme) private TextView mNickName;
	@ViewInject(R.id.user_age) private TextView mAge;
	@ViewInject(R.id.user_age_icon) private ImageView mAgeIcon;
	@ViewInject(R.id.user_age_layout) private LinearLayout mAgeLayout;
	@ViewInject(R.id.user_mobile) private TextView mMobile;
	@ViewInject(R.id.user_ticket_num) private TextView mTicketNum;
	@ViewInject(R.id.user_pay_money) private TextView mUserPayMoney;
	@ViewInject(R.id.user_is_check_ticket) private TextView mTicketStatus;
	@ViewInject(R.id.sure_ticket_button) private TextView mSureButton;
	private Ticket mTicket;
	/**
	 * Bound to this activity and passed to MyRequest so that the check-ticket reply comes back to
	 * handleReturnMessage.
	 */
	private InsideHandlerBaseActivity.MyHandler<SureTicketActivity> mHandler = new InsideHandlerBaseActivity.MyHandler<>(this);


	@Override
	public void handleReturnMessage(Message message) {
		switch (message.arg1) {
		// ticket check request
		case MyRequest.CHECK_TICKET:
			// The response body is only logged; success is decided by message.what, not by its
			// content.
			String result = (String) message.obj;
			Log.d("checkticketdebug", "----------result------------"+result);
			switch (message.what) {
			case HttpResponseConfig.CONNET_SUCCESS:
				// Success shows a toast, broadcasts the refresh, and finishes the screen, then
				// closes the progress dialog.
				returnCreateExerciseListActivity();
				dismissProgressDialog();
				break;
			case HttpResponseConfig.CONNET_ERROR:
				showToast("网络异常，请稍候重试！");
				dismissProgressDialog();
				break;
			case HttpResponseConfig.SERVER_ERROR:
				showToast("网络异常，请稍候重试！");
				dismissProgressDialog();
				break;
			default:
				break;
			}
		default:
			break;
		}
	}

	@Override
	public void setFullScreen() {
		
	}

	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_sure_ticket_layout);
	}

	@Override
	public void dealLogicBeforeInitView(Bundle savedInstanceState) {
		ViewUtils.inject(this);
	}

	@Override
	public void initView() {
		// The screen must be started with a "ticket" Parcelable extra; every line below reads from
		// mTicket.
		mTicket = getIntent().getParcelableExtra("ticket");
		mTitle.setText("确认验票");
		mBackLayout.setOnClickListener(this);
		mSureButton.setOnClickListener(this);
		mNickName.setText(mTicket.getNickname());
		mAge.setText(DateUtil.calculateDatePoor(mTicket.getBirthday()));
		// Gender "0" gets the women styling and "1" the men styling; any other value keeps the
		// layout defaults.
		if("0".equals(mTicket.getGender())){
			mAgeLayout.setBackgroundResource(R.drawable.women_radius_round_shape);
			mAgeIcon.setImageResource(R.drawable.women_icon);
		}else if("1".equals(mTicket.getGender())){
			mAgeLayout.setBackgroundResource(R.drawable.men_radius_round_shape);
			mAgeIcon.setImageResource(R.drawable.men_icon);
		}
		mMobile.setText(mTicket.getMobile());
		mTicketNum.setText(mTicket.getNumber());
		mUserPayMoney.setText(mTicket.getTotal_fee());
		// Only signin "0" counts as unchecked; any other value, null included, shows the ticket as
		// already checked.
		if("0".equals(mTicket.getSignin())){
			mTicketStatus.setText("未验票");
			mSureButton.setText("确认验票");
		}else{
			mTicketStatus.setText("已验票");
			mSureButton.setText("已验票");
		}
		
	}

	@Override
	public void dealLogicAfterInitView() {
		
	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.head_back_layout:
			finish();
			break;
		case R.id.sure_ticket_button:
			// The button label doubles as the check state, so this comparison must match the text
			// set in initView.
			String buttonText = mSureButton.getText().toString();
			if("已验票".equals(buttonText)){
				showToast("这张票已经验过，不需要重复验票！");
			}else{
				// The shared user info is restored from saved storage if it has been lost, before
				// the request reads MyApplication.verify.
				if (MyApplication.userInfo == null) {
					SaveUserInfoUtil.restoreApplicationInfo(this);
				}
				showProgressDialog();
				MyRequest.checkTicket(mHandler, mTicket.getUid(), mTicket.getGame_id(), MyApplication.verify);
			}
			break;
		}
	}
	
	public void returnCreateExerciseListActivity(){
		showToast("验票成功！");
		// The action string must match the filter that the list screen's receiver registers, or
		// the list will not refresh.
		Intent intent = new Intent("com.bramevel.since.my.activity.exercise.list.refresh.receiver");
		sendBroadcast(intent);
		finish();
	}
}
