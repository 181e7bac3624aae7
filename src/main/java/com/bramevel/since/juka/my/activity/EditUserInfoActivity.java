/*
 * Edits the logged-in user's basic profile: nickname, gender, birthday, city and job. initView
 * copies values from MyApplication.userInfo into the rows. Each row then edits its text in place,
 * either through a popup (gender, birthday) or through a child screen whose result arrives in
 * onActivityResult (nickname, job, city). The confirm button validates every row, keeps the
 * submitted values in fields and sends them through MyRequest.changUserInfo. On success,
 * parseResult writes those same fields back into the global user, broadcasts a refresh, saves and
 * closes.
 */
package com.bramevel.since.juka.my.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bramevel.since.juka.R;
import com.bramevel.since.juka.application.MyApplication;
import com.bramevel.since.juka.framwork.activity.InsideHandlerBaseActivity;
import com.bramevel.since.juka.framwork.config.HttpResponseConfig;
import com.bramevel.since.juka.framwork.entity.MyDate;
import com.bramevel.since.juka.login.activity.CitySelectedActivity;
import com.bramevel.since.juka.login.entity.UserInfo;
import com.bramevel.since.juka.my.request.MyRequest;
import com.bramevel.since.juka.utils.DateUtil;
import com.bramevel.since.juka.utils.JsonUtil;
import com.bramevel.since.juka.utils.MyLogUtil;
import com.bramevel.since.juka.utils.SaveUserInfoUtil;
import com.bramevel.since.juka.view.cityselectview.CharacterParser;
import com.bramevel.since.juka.view.cityselectview.CityEntity;
import com.bramevel.since.juka.view.popwindow.SexPicPopwindow;
import com.bramevel.since.juka.view.wheelview.BirthDatePickPopwindow;

/**
 * 编辑基本信息
 */
public class EditUserInfoActivity extends InsideHandlerBaseActivity {
	@ViewInject(R.id.head_back_layout)
	private RelativeLayout mBackLayout;
	@ViewInject(R.id.head_title)
	private TextView mTitle;
	@ViewInject(R.id.head_sure_layout)
	private RelativeLayout mSureLayout;
	@ViewInject(R.id.head_sure_text)
	private TextView mSureTitle;

	// 编辑昵称
	@ViewInject(R.id.edit_my_baseinfo_nickname_layout)
	private LinearLayout mEditNickNameLayout;
	@ViewInject(R.id.edit_my_baseinfo_nickname)
	private TextView mEditNickName;
	// 编辑性别
	@ViewInject(R.id.edit_my_baseinfo_gender_layout)
	private LinearLayout mEditGenderLayout;
	@ViewInject(R.id.edit_my_baseinfo_gender)
	private TextView mEditGender;
	// 编辑生日
	@ViewInject(R.id.edit_my_baseinfo_birthday_layout)
	private LinearLayout mEditBirthdayLayout;
	@ViewInject(R.id.edit_my_baseinfo_birthday)
	private TextView mEditBirthday;
	// 编辑所在地
	@ViewInject(R.id.edit_my_baseinfo_city_layout)
	private LinearLayout mEditCityLayout;
	@ViewInject(R.id.edit_my_baseinfo_city)
	private TextView mEditCity;
	/**
	 * Holds the city whose code parseResult stores as the user's city id; it is built from the
	 * stored user in initView and replaced by the city picker's result.
	 */
	private CityEntity mCityEntity;
	// 编辑工作
	@ViewInject(R.id.edit_my_baseinfo_work_layout)
	private LinearLayout mEditWorkLayout;
	@ViewInject(R.id.edit_my_baseinfo_work)
	private TextView mEditWork;

	/**
	 * These hold the values captured at submit time, not the live view text, so what parseResult
	 * saves matches what was sent to the server.
	 */
	private String nickname;
	private int gender;
	private String birthday;
	private String city;
	private String work;
	

	/**
	 * Replies to requests made with this handler come back through handleReturnMessage.
	 */
	private final MyHandler<EditUserInfoActivity> mHandler = new MyHandler<EditUserInfoActivity>(
			this);

	@Override
	public void handleReturnMessage(Message msg) {
		switch (msg.arg1) {
		// On CONNET_ERROR, an errcode of 20037 closes the screen without a toast; any other error
		// shows the server's message.
		case MyRequest.CHANGE_USERINFO_ARG1:
			String result = (String) msg.obj;
			MyLogUtil.getInstance("edituserinfodebug").print(
					"--------result--------" + result);
			switch (msg.what) {
			case HttpResponseConfig.CONNET_SUCCESS:
				parseResult();
				break;
			case HttpResponseConfig.CONNET_ERROR:
				dismissProgressDialog();
				String errcode = JsonUtil.getKeyFindJsonStr(result, "errcode");
				if("20037".equals(errcode)){
					finish();
				}else{
				   showToast(JsonUtil.getErrorMessage(result));
				}
				break;
			case HttpResponseConfig.SERVER_ERROR:
				dismissProgressDialog();
				showToast("网络异常，请稍候重试！");
				break;
			}
			break;
		default:
			break;
		}
	}

	public void parseResult() {
		dismissProgressDialog();
		showToast("用户信息编辑成功！");
		// The global user is updated before saveApplicationInfo runs, so the persisted copy
		// carries the new profile; gender is stored as text, for example 1 becomes "1".
		MyApplication.userInfo.setNickname(nickname);
		MyApplication.userInfo.setCity_name(city);
		MyApplication.userInfo.setCity_id(mCityEntity.getCode());
		MyApplication.userInfo.setGender(""+gender);
		MyApplication.userInfo.setBirthday(birthday);
		MyApplication.userInfo.setJob(work);
		// Broadcast with this action string; any receiver registered for it is told the profile
		// changed.
		Intent intent = new Intent("com.bramevel.since.my.refresh.receiver");
		sendBroadcast(intent);
		SaveUserInfoUtil.saveApplicationInfo(EditUserInfoActivity.this, MyApplication.userInfo, MyApplication.verify, MyApplication.mCity, MyApplication.mLikeCount);
		finish();
	}

	@Override
	public void setFullScreen() {
	}

	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_edit_userinfo_layout);
	}

	@Override
	public void dealLogicBeforeInitView(Bundle savedInstanceState) {
		ViewUtils.inject(this);
	}

	@Override
	public void initView() {
		try {
			mSureLayout.setVisibility(View.VISIBLE);
			mTitle.setText("基本信息修改");
			mSureTitle.setText("确定");
			
			// Restores the saved login when the in-memory user is null; the whole setup sits in a
			// try, so a failure here is printed rather than thrown.
			if(MyApplication.userInfo==null){
				SaveUserInfoUtil.restoreApplicationInfo(this);
			}
			MyLogUtil.getInstance("-----userinfo----").print("-------MyApplication.userInfo------" + MyApplication.userInfo);
			UserInfo userInfo = MyApplication.userInfo;
			mEditNickName.setText(userInfo.getNickname());
			// Gender codes: "0" shows 女, "1" shows 男, and any other value, null included, shows
			// 保密.
			if ("0".equals(userInfo.getGender())) {
				mEditGender.setText("女");
			} else if("1".equals(userInfo.getGender())){
				mEditGender.setText("男");
			}else{
				mEditGender.setText("保密");
			}
			mEditBirthday.setText(userInfo.getBirthday());
			mEditCity.setText(userInfo.getCity_name());
			// The city entity is rebuilt from the stored name and id, so a save without picking a
			// new city keeps the current city id.
			mCityEntity = new CityEntity(userInfo.getCity_name(),CharacterParser.getInstance().getSelling(userInfo.getCity_name()),userInfo.getCity_id());
			mEditWork.setText(userInfo.getJob());

			mBackLayout.setOnClickListener(this);
			mSureLayout.setOnClickListener(this);
			mEditNickNameLayout.setOnClickListener(this);
			mEditGenderLayout.setOnClickListener(this);
			mEditBirthdayLayout.setOnClickListener(this);
			mEditCityLayout.setOnClickListener(this);
			mEditWorkLayout.setOnClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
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
		case R.id.head_sure_layout:
			editUserInfo();
			break;
		case R.id.edit_my_baseinfo_nickname_layout:
			Intent editNickNameIntent = new Intent(this,EditOneUserInfoActivity.class);
			editNickNameIntent.putExtra("type", 1);
			editNickNameIntent.putExtra("content", mEditNickName.getText().toString());
			// Nickname and job share request code 10002; the child's result code (20001 or 20002)
			// decides which row onActivityResult updates.
			startActivityForResult(editNickNameIntent, 10002);
			break;
		case R.id.edit_my_baseinfo_gender_layout:
			SexPicPopwindow sexPicPopwindow = new SexPicPopwindow(this);
			sexPicPopwindow.setOnSexPicClickListener(new SexPicPopwindow.OnSexPicClickListener() {
				@Override
				public void click(String sex) {
					mEditGender.setText(sex);
				}
			});
			sexPicPopwindow.showPopWindow(v);
			break;
		case R.id.edit_my_baseinfo_birthday_layout:
			String tempBirthday = mEditBirthday.getText().toString();
			BirthDatePickPopwindow datePickPopwindow;
			if(TextUtils.isEmpty(tempBirthday)){
				datePickPopwindow = new BirthDatePickPopwindow(this, false);
			}else{
				// An existing birthday string is parsed so the picker opens on that date; an empty
				// one opens the picker without a preset date.
				MyDate dateFromDateString = DateUtil.getNoTimeDateFromDateString(tempBirthday);
				datePickPopwindow = new BirthDatePickPopwindow(this, false,dateFromDateString.getYear(),dateFromDateString.getMonth(),dateFromDateString.getDay());
			}
			datePickPopwindow.setOnDatePickListener(new BirthDatePickPopwindow.OnDatePickListener() {
				@Override
				public void onClick(PopupWindow popupWindow, int chooseYear, int chooseMonth, int chooseDay, int chooseHour, int chooseMinute) {
					    // A date rejected by isUsefulBirthday leaves the popup open and shows a
					    // toast; only an accepted date updates the row and dismisses the popup.
					    if(DateUtil.isUsefulBirthday(chooseYear, chooseMonth, chooseDay)){
					    	mEditBirthday.setText(DateUtil.changeTimeToFormateString(chooseYear, chooseMonth, chooseDay));
							if (popupWindow.isShowing()){
								popupWindow.dismiss();
							}
					    }else{
				    		showToast("出生日期不能选择未来时间");
				    	}
				}
			});
			datePickPopwindow.showPopWindow(v);
			break;
		case R.id.edit_my_baseinfo_city_layout:
			Intent intent = new Intent(this, CitySelectedActivity.class);
			startActivityForResult(intent, 10001);
			break;
		case R.id.edit_my_baseinfo_work_layout:
			Intent editWorkIntent = new Intent(this,EditOneUserInfoActivity.class);
			editWorkIntent.putExtra("type", 2);
			editWorkIntent.putExtra("content", mEditWork.getText().toString());
			startActivityForResult(editWorkIntent, 10002);
			break;
		default:
			break;
		}
	}

	public void editUserInfo() {
		nickname = mEditNickName.getText().toString();
		// Checks run in row order and stop at the first empty row with its own toast, so only one
		// message shows per tap.
		if (TextUtils.isEmpty(nickname)) {
			showToast("用户昵称不能为空！");
		} else {
			String sex = mEditGender.getText().toString();
			if(TextUtils.isEmpty(sex)){
				showToast("用户性别不能为空！");
			} else {
				// Gender defaults to 2 for any label other than 男 (1) or 女 (0); for example, 保密 is
				// sent as 2.
				gender = 2;
				if("男".equals(sex)){
					gender = 1;
				}else if("女".equals(sex)){
					gender = 0;
				}
				if(TextUtils.isEmpty(sex)){
					showToast("性别不能为空！");
				}else{
					birthday = mEditBirthday.getText().toString();
					if(TextUtils.isEmpty(birthday)){
						showToast("用户出生日期不能为空！");
					}else{
						city = mEditCity.getText().toString();
						if(TextUtils.isEmpty(city)){
							showToast("用户所在地不能为空！");
						}else{
							work = mEditWork.getText().toString();
							if(TextUtils.isEmpty(work)){
								showToast("用户工作不能为空！");
							}else{
								if(MyApplication.userInfo==null){
									SaveUserInfoUtil.restoreApplicationInfo(this);
								}	
								showProgressDialog();
								// The progress dialog shown here is dismissed in
								// handleReturnMessage or parseResult for each of the three handled
								// reply outcomes.
								MyRequest.changUserInfo(mHandler, MyApplication.userInfo.getUid() ,nickname, gender, birthday, city, work,MyApplication.verify);
							}
						}
					}
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The city picker answers request 10001 with result 10002 and a cityentity extra; the row
		// text changes only when that entity is present.
		if(requestCode==10001 && resultCode==10002){
			mCityEntity = data.getParcelableExtra("cityentity");
			if(mCityEntity!=null){
				mEditCity.setText(mCityEntity.getCity());
			}
		}else if(requestCode==10002){
			if(resultCode==20001){
				String nickName = data.getStringExtra("content");
				mEditNickName.setText(nickName);
			}else if(resultCode==20002){
				String work = data.getStringExtra("content");
				mEditWork.setText(work);
			}
		}
	}
}
