/*
 * Drives a two-step phone flow shared by sign-up, password recovery and phone binding, chosen by
 * the "type" extra that is read before the views are set up. Step one validates the number, asks
 * the SMS SDK to send a code with a 60-second resend lock, then submits the number and code
 * through LoginRequest. Every reply comes back through mHandler into handleReturnMessage, where
 * arg1 says which request answered and what says its outcome. A passed check then opens the
 * password change screen, binds the number to the stored user, or swaps in the profile form whose
 * submit sends the sign-up request. mMobile carries the checked number from step one into every
 * later request.
 */
package com.bramevel.since.juka.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.smssdk.SMSSDK;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bramevel.since.juka.R;
import com.bramevel.since.juka.application.MyApplication;
import com.bramevel.since.juka.framwork.activity.InsideHandlerBaseActivity;
import com.bramevel.since.juka.framwork.config.HttpResponseConfig;
import com.bramevel.since.juka.framwork.config.CommonConfig;
import com.bramevel.since.juka.login.request.LoginRequest;
import com.bramevel.since.juka.main.NewMainActivity;
import com.bramevel.since.juka.utils.DateUtil;
import com.bramevel.since.juka.utils.JsonUtil;
import com.bramevel.since.juka.utils.MyLogUtil;
import com.bramevel.since.juka.utils.PhoneCheckUtils;
import com.bramevel.since.juka.utils.SaveUserInfoUtil;
import com.bramevel.since.juka.view.cityselectview.CityEntity;
import com.bramevel.since.juka.view.wheelview.BirthDatePickPopwindow;

/**
 * 注册 / 找回密码 / 绑定手机号
 * extra "type": 无 = 注册，"pswd" = 找回密码，"checkmobile" = 微信登录后绑定手机号
 */
public class RegisterActivity extends InsideHandlerBaseActivity {

	@ViewInject(R.id.head_back_layout)
	private RelativeLayout mBack;
	@ViewInject(R.id.head_title)
	private TextView mTitle;

	// 第一步：手机号和验证码
	@ViewInject(R.id.register_first_step_layout)
	private LinearLayout mFirstStepLayout;
	@ViewInject(R.id.register_mobile_edittext)
	private EditText mMobileEdit;
	@ViewInject(R.id.register_get_code_button)
	private Button mGetCodeButton;
	@ViewInject(R.id.register_code_edittext)
	private EditText mCodeEdit;
	@ViewInject(R.id.register_next_button)
	private Button mNextButton;

	// 第二步：完善资料
	@ViewInject(R.id.register_second_step_layout)
	private LinearLayout mSecondStepLayout;
	@ViewInject(R.id.register_nickname_edittext)
	private EditText mNickNameEdit;
	@ViewInject(R.id.register_gender_radiogroup)
	private RadioGroup mGenderGroup;
	@ViewInject(R.id.register_pswd_edittext)
	private EditText mPswdEdit;
	@ViewInject(R.id.register_birthday_textview)
	private TextView mBirthday;
	@ViewInject(R.id.register_city_textview)
	private TextView mCity;
	@ViewInject(R.id.register_job_edittext)
	private EditText mJobEdit;
	@ViewInject(R.id.register_agreement_textview)
	private TextView mAgreement;
	@ViewInject(R.id.register_button)
	private Button mRegisterButton;

	/**
	 * Null means sign-up, while "pswd" and "checkmobile" pick the other two flows; every branch
	 * compares it with equals on the literal, so a null value is never dereferenced.
	 */
	private String mType;
	// 通过验证码校验的手机号
	private String mMobile;
	/**
	 * Set only by onActivityResult when the picker returns a city; register refuses to submit
	 * while it is null and sends both its city name and its code.
	 */
	private CityEntity mCityEntity;
	/**
	 * Kept so onDestroy can cancel a running countdown; otherwise its ticks would keep updating
	 * the button after the screen is gone.
	 */
	private CountDownTimer mCountDownTimer;

	/**
	 * Passed to every LoginRequest call so that the replies are delivered back to
	 * handleReturnMessage on this activity.
	 */
	private final InsideHandlerBaseActivity.MyHandler<RegisterActivity> mHandler = new InsideHandlerBaseActivity.MyHandler<RegisterActivity>(this);

	@Override
	public void setFullScreen() {

	}

	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_register_layout);

	}

	@Override
	public void dealLogicBeforeInitView(Bundle savedInstanceState) {

		// This must run here, before initView, because every @ViewInject field stays null until it
		// does.
		ViewUtils.inject(this);
		mType = getIntent().getStringExtra("type");

	}

	@Override
	public void initView() {

		// Only the title differs by type at this point; all three flows start on the same
		// first-step layout.
		if ("pswd".equals(mType)) {
			mTitle.setText("找回密码");
		} else if ("checkmobile".equals(mType)) {
			mTitle.setText("绑定手机号");
		} else {
			mTitle.setText("注册");
		}

		mBack.setOnClickListener(this);
		mGetCodeButton.setOnClickListener(this);
		mNextButton.setOnClickListener(this);
		mBirthday.setOnClickListener(this);
		mCity.setOnClickListener(this);
		mAgreement.setOnClickListener(this);
		mRegisterButton.setOnClickListener(this);

	}

	@Override
	public void dealLogicAfterInitView() {

	}

	@Override
	public void handleReturnMessage(Message msg) {

		// The reply body is used as the source of the error text on CONNET_ERROR and is only
		// logged for the other outcomes.
		String result = (String) msg.obj;

		switch (msg.arg1) {
		// 校验验证码
		case LoginRequest.CHECK_VERIFY_ARG1:

			MyLogUtil.getInstance("registerdebug").print("--------checkVerifyResult--------" + result);

			switch (msg.what) {
			case HttpResponseConfig.CONNET_SUCCESS:
				dismissProgressDialog();
				checkVerifySuccess();
				break;
			case HttpResponseConfig.CONNET_ERROR:
				dismissProgressDialog();
				showToast(JsonUtil.getErrorMessage(result));
				break;
			case HttpResponseConfig.SERVER_ERROR:
				dismissProgressDialog();
				showToast("网络异常，请稍候重试！");
				break;
			default:
				break;
			}
			break;

		// 注册
		case LoginRequest.REGISTER_DETAILS_ARG1:

			MyLogUtil.getInstance("registerdebug").print("--------registerResult--------" + result);

			switch (msg.what) {
			case HttpResponseConfig.CONNET_SUCCESS:
				dismissProgressDialog();
				showToast("注册成功，请登录！");
				// Closing this screen returns the user to whatever launched sign-up; nothing is
				// stored for the new account here.
				finish();
				break;
			case HttpResponseConfig.CONNET_ERROR:
				dismissProgressDialog();
				showToast(JsonUtil.getErrorMessage(result));
				break;
			case HttpResponseConfig.SERVER_ERROR:
				dismissProgressDialog();
				showToast("网络异常，请稍候重试！");
				break;
			default:
				break;
			}
			break;

		// 绑定手机号
		case LoginRequest.BIND_PHONE_ARG1:

			MyLogUtil.getInstance("registerdebug").print("--------bindPhoneResult--------" + result);

			switch (msg.what) {
			case HttpResponseConfig.CONNET_SUCCESS:
				dismissProgressDialog();
				// The bound number goes into the in-memory user first so that the save below
				// persists it together with the rest of the application state.
				MyApplication.userInfo.setMobile(mMobile);
				SaveUserInfoUtil.saveApplicationInfo(this, MyApplication.userInfo, MyApplication.verify, MyApplication.mCity, MyApplication.mLikeCount);
				// On a successful bind the user moves on to the main screen, and this screen is
				// finished so Back does not return to it.
				Intent intent = new Intent(RegisterActivity.this, NewMainActivity.class);
				startActivity(intent);
				finish();
				break;
			case HttpResponseConfig.CONNET_ERROR:
				dismissProgressDialog();
				showToast(JsonUtil.getErrorMessage(result));
				break;
			case HttpResponseConfig.SERVER_ERROR:
				dismissProgressDialog();
				showToast("网络异常，请稍候重试！");
				break;
			default:
				break;
			}
			break;

		default:
			break;
		}

	}

	/**
	 * 验证码校验通过
	 */
	public void checkVerifySuccess() {

		// Password recovery leaves this screen entirely and hands the verified number to
		// ChangePswdActivity as the "phone" extra.
		if ("pswd".equals(mType)) {

			Intent intent = new Intent(RegisterActivity.this, ChangePswdActivity.class);
			intent.putExtra("phone", mMobile);
			startActivity(intent);
			finish();

		} else if ("checkmobile".equals(mType)) {

			// The in-memory user can be null here, so the saved application state is restored
			// before its uid and verify are read.
			if (MyApplication.userInfo == null) {
				SaveUserInfoUtil.restoreApplicationInfo(this);
			}
			showProgressDialog();
			// The reply arrives with BIND_PHONE_ARG1 and is handled in handleReturnMessage.
			LoginRequest.bindPhone(mHandler, MyApplication.userInfo.getUid(), mMobile, MyApplication.verify);

		} else {

			// Sign-up starts no other activity: the same screen hides step one and shows the
			// profile form, and mMobile is kept for register.
			mTitle.setText("完善资料");
			mFirstStepLayout.setVisibility(View.GONE);
			mSecondStepLayout.setVisibility(View.VISIBLE);

		}

	}

	@Override
	public void onClickEvent(View v) {

		switch (v.getId()) {
		case R.id.head_back_layout:

			hideKeyBoard(v);
			finish();

			break;
		case R.id.register_get_code_button:

			String mobile = mMobileEdit.getText().toString();
			if (checkMobile(mobile)) {
				// The code request goes straight through the SMS SDK rather than LoginRequest, so
				// no reply for it reaches mHandler; the toast and the countdown start as soon as
				// the call returns.
				SMSSDK.getVerificationCode("86", mobile);
				showToast("验证码已发送，请注意查收！");
				startCountDown();
			}

			break;
		case R.id.register_next_button:

			String checkMobile = mMobileEdit.getText().toString();
			// checkMobile has already shown its own toast, so this early return needs no message.
			if (!checkMobile(checkMobile)) {
				return;
			}
			String code = mCodeEdit.getText().toString();
			if (TextUtils.isEmpty(code)) {
				showToast("验证码不能为空！");
				return;
			}

			hideKeyBoard(v);
			// The number is stored when the request is sent, not taken from the reply, so later
			// steps use exactly the number whose code was checked even if the field is edited
			// afterwards.
			mMobile = checkMobile;
			showProgressDialog();
			// Uses the same zone value as the getVerificationCode call, so both calls refer to the
			// same number.
			LoginRequest.checkVerify(mHandler, checkMobile, code, CommonConfig.SMSMESSAGE_APPKEY, "86");

			break;
		case R.id.register_birthday_textview:

			BirthDatePickPopwindow datePickPopwindow = new BirthDatePickPopwindow(this, false);
			datePickPopwindow.setOnDatePickListener(new BirthDatePickPopwindow.OnDatePickListener() {
				@Override
				public void onClick(PopupWindow popupWindow, int chooseYear, int chooseMonth, int chooseDay, int chooseHour, int chooseMinute) {
					// A rejected date keeps the popup open and shows a toast, so the field only
					// ever holds a date that passed DateUtil.isUsefulBirthday.
					if (DateUtil.isUsefulBirthday(chooseYear, chooseMonth, chooseDay)) {
						mBirthday.setText(DateUtil.changeTimeToFormateString(chooseYear, chooseMonth, chooseDay));
						if (popupWindow.isShowing()) {
							popupWindow.dismiss();
						}
					} else {
						showToast("出生日期不能选择未来时间");
					}
				}
			});
			datePickPopwindow.showPopWindow(v);

			break;
		case R.id.register_city_textview:

			Intent cityIntent = new Intent(this, CitySelectedActivity.class);
			// 10001 is the request code onActivityResult waits for; the chosen city arrives there,
			// not here.
			startActivityForResult(cityIntent, 10001);

			break;
		case R.id.register_agreement_textview:

			Intent agreementIntent = new Intent(this, UserAgreementActivity.class);
			startActivity(agreementIntent);

			break;
		case R.id.register_button:

			register();

			break;
		default:
			break;
		}

	}

	/**
	 * Empty input and a badly formatted number are refused with different toasts, so the caller
	 * only needs the boolean.
	 */
	public boolean checkMobile(String mobile) {
		if (TextUtils.isEmpty(mobile)) {
			showToast("手机号不能为空！");
			return false;
		} else if (!PhoneCheckUtils.isMobileNO(mobile)) {
			showToast("手机号格式不正确！");
			return false;
		}
		return true;
	}

	public void startCountDown() {
		// Disabling the button first stops a second tap from starting another timer while this one
		// runs.
		mGetCodeButton.setEnabled(false);
		// The timer runs for 60000 ms in 1000 ms steps. Each tick shows the whole seconds left,
		// rounded down, so 4500 ms left shows 4. onFinish re-enables the button.
		mCountDownTimer = new CountDownTimer(60000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				mGetCodeButton.setText((millisUntilFinished / 1000) + "秒后重发");
			}

			@Override
			public void onFinish() {
				mGetCodeButton.setEnabled(true);
				mGetCodeButton.setText("获取验证码");
			}
		};
		mCountDownTimer.start();
	}

	/**
	 * 提交注册信息，按顺序检查各项是否为空
	 */
	public void register() {
		String nickname = mNickNameEdit.getText().toString();
		if (TextUtils.isEmpty(nickname)) {
			showToast("用户昵称不能为空！");
			return;
		}
		int checkedId = mGenderGroup.getCheckedRadioButtonId();
		// RadioGroup reports -1 when no button is checked.
		if (checkedId == -1) {
			showToast("用户性别不能为空！");
			return;
		}
		// The man button maps to 1 and any other checked button maps to 0, which matches the "1"
		// and "0" gender strings held by UserInfo.
		int gender = checkedId == R.id.register_gender_man ? 1 : 0;
		String pswd = mPswdEdit.getText().toString();
		if (TextUtils.isEmpty(pswd)) {
			showToast("密码不能为空！");
			return;
		}
		String birthday = mBirthday.getText().toString();
		if (TextUtils.isEmpty(birthday)) {
			showToast("用户出生日期不能为空！");
			return;
		}
		if (mCityEntity == null) {
			showToast("用户所在地不能为空！");
			return;
		}
		String job = mJobEdit.getText().toString();
		if (TextUtils.isEmpty(job)) {
			showToast("用户工作不能为空！");
			return;
		}

		showProgressDialog();
		// mMobile was set when the code was submitted, and the profile form only becomes visible
		// after that check passed. The city name and the city code both come from the same picked
		// entity.
		LoginRequest.register(mHandler, mMobile, nickname, gender, "", pswd, birthday, mCityEntity.getCity(), mCityEntity.getCode(), job);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both the request code and result code 10002 must match; any other result, such as a
		// cancelled picker, leaves the previous city in place.
		if (requestCode == 10001 && resultCode == 10002) {
			CityEntity cityEntity = data.getParcelableExtra("cityentity");
			// An extra with no entity is ignored, so an earlier choice is kept.
			if (cityEntity != null) {
				mCityEntity = cityEntity;
				mCity.setText(cityEntity.getCity());
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The timer exists only after a code has been requested, hence the null check; cancelling
		// it stops further ticks on a destroyed screen.
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
		}
	}

}
