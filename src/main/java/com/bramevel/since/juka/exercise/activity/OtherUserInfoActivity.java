/*
 * Shows another user's profile header and two tabbed sub-pages, and lets the viewer like or report
 * that user. The "uid" extra is read first, and dealLogicAfterInitView requests the profile for
 * it. The reply is parsed into mOtherUserInfo and mLikeCount, and loadData fills the header and
 * builds the ViewPager. A like click sends a request whose reply is compared with the count on
 * screen to decide whether the like was counted. The report button hands the uid to DelateActivity
 * as a user report.
 */
package com.bramevel.since.juka.exercise.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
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
import com.bramevel.since.juka.exercise.fragment.OtherAlbumFragment;
import com.bramevel.since.juka.exercise.fragment.OtherBaseInfoFragment;
import com.bramevel.since.juka.exercise.request.ExerciseRequest;
import com.bramevel.since.juka.framwork.activity.InsideHandlerBaseActivity;
import com.bramevel.since.juka.framwork.config.HttpResponseConfig;
import com.bramevel.since.juka.login.entity.UserInfo;
import com.bramevel.since.juka.my.adapter.MyFragmntAdapter;
import com.bramevel.since.juka.utils.DateUtil;
import com.bramevel.since.juka.utils.DisPlayIamgeUtil;
import com.bramevel.since.juka.utils.JsonUtil;
import com.bramevel.since.juka.utils.SaveUserInfoUtil;
import com.bramevel.since.juka.view.MyView.RoundImageView;

import java.util.ArrayList;

/**
 * 其他用户主页
 */
public class OtherUserInfoActivity extends InsideHandlerBaseActivity {

	/* 获得他人主页信息 */
	private String mUid; // 要获得数据用户的Uid
	/* 顶部 */
	@ViewInject(R.id.icon_back_layout)
	private RelativeLayout mBackLayout; // 返回
	@ViewInject(R.id.icon_delate_layout)
	private RelativeLayout mDelateLayout; // 举报
	/* 用户信息 */
	@ViewInject(R.id.other_user_avator_img)
	private RoundImageView mAvatorIcon; // 头像
	@ViewInject(R.id.other_user_nickname)
	private TextView mNickName; // 昵称
	@ViewInject(R.id.other_user_age)
	private TextView mAge; // 年龄
	@ViewInject(R.id.other_user_age_icon)
	private ImageView mAgeIcon; // 年龄框图标
	@ViewInject(R.id.other_user_age_layout)
	private LinearLayout mAgeLayout;// 年龄框 
	@ViewInject(R.id.other_userinfo_likecount)
	private TextView mLikeCountTextView;// 点赞数
	@ViewInject(R.id.other_user_likecount_layout)
	private LinearLayout mLikeCountLayout;// 点赞
	/* ViewPager切换 */
	@ViewInject(R.id.other_baseinfo_layout)
	private LinearLayout mBAseInfoLayout;// 用户信息子页面
	@ViewInject(R.id.other_album_layout)
	private LinearLayout mAlbumLayout;// 相册子页面
	@ViewInject(R.id.other_content_viewpager)
	private ViewPager mViewPager;// 资料加载前没有页面，切换不起作用
	/**
	 * Holds the base-info fragment at index 0 and the album fragment at index 1; the tab clicks in
	 * onClickEvent rely on this order.
	 */
	private ArrayList<Fragment> fragmentList;
	/**
	 * Updated only by the page listener when a page is selected.
	 */
	private int mIndex;// ViewPager当前index
	
	private String mLikeCount; // 点赞数
	/**
	 * Null until the profile reply is parsed; after that it is never null, because a failed parse
	 * falls back to an empty UserInfo.
	 */
	private UserInfo mOtherUserInfo; // 用户信息
	private final MyHandler<OtherUserInfoActivity> mHandler = new MyHandler<OtherUserInfoActivity>(
			this);
	/**
	 * Set only when a like reply returns a count equal to the one shown; from then on like clicks
	 * are refused locally without a request.
	 */
	private boolean isSupport = false;

	/**
	 * Both failure outcomes of the profile request show the same toast.
	 */
	public void handleReturnMessage(Message msg) {
		switch (msg.arg1) {
		case ExerciseRequest.GET_OTHER_USERINFO_ARG1:// 他人主页信息
			String otherUserResult = (String) msg.obj;

			Log.d("otherUserdebug", "----------otherUserResult------------"
					+ otherUserResult);

			switch (msg.what) {
			// 请求成功
			case HttpResponseConfig.CONNET_SUCCESS:
				// No dismiss here: parseOtherUserInfoResult dismisses the dialog itself after
				// loadData has run.
				parseOtherUserInfoResult(otherUserResult);
				break;
			// 服务器异常
			case HttpResponseConfig.CONNET_ERROR:
				showToast("服务器异常，请稍候重试！");
				dismissProgressDialog();
				break;
			// 网络异常
			case HttpResponseConfig.SERVER_ERROR:
				showToast("服务器异常，请稍候重试！");
				dismissProgressDialog();
				break;
			}
			break;
		case ExerciseRequest.OTHER_HOME_LIKE_ARG1:// 点赞
			String supportResult = (String)msg.obj;
			switch (msg.what) {
			case HttpResponseConfig.CONNET_SUCCESS:
				parseSupportResult(supportResult);
				break;
			case HttpResponseConfig.CONNET_ERROR:
				dismissProgressDialog();
				showToast(JsonUtil.getErrorMessage(supportResult));
				break;
			case HttpResponseConfig.SERVER_ERROR:
				dismissProgressDialog();
				showToast("服务器异常，请稍候重试！");
				break;
			}
			break;
		}
	}

	/**
	 * Returns null before the profile reply has been parsed.
	 */
	public UserInfo getUserInfo() {
		return mOtherUserInfo;
	}

	public void parseOtherUserInfoResult(String result) {
		/* 解析data数据 */
		String data = JsonUtil.getKeyFindJsonStr(result, "data");
		/* 解析出用户信息 */
		String userinfoString = JsonUtil.getKeyFindJsonStr(data, "user_info");
		// If user_info is missing or fails to map, an empty UserInfo is used so that loadData can
		// still read fields without a null check.
		UserInfo userInfo = JsonUtil.toEntity(userinfoString, UserInfo.class);
		if (userInfo != null)
			mOtherUserInfo = userInfo;
		else
			mOtherUserInfo = new UserInfo();
		
		// Kept as the raw string and shown as-is in loadData.
		mLikeCount = JsonUtil.getKeyFindJsonStr(data, "like_count");

		loadData();
		dismissProgressDialog();
	}
	
	/**
	 * Decides whether a like counted by comparing the server's new total with the number on
	 * screen, rather than reading a success flag.
	 */
	public void parseSupportResult(String result) {
		dismissProgressDialog();
		String data = JsonUtil.getKeyFindJsonStr(result, "data");
		String supportCountString = JsonUtil.getKeyFindJsonStr(data, "total");
		
		String currentSupportCountString = mLikeCountTextView.getText().toString();
		int supportCount = 0;
		int currentSupportCount = 0;
		// If the total fails to parse, both counts stay 0 and are treated as equal, so the like is
		// reported as already given. If only the shown text fails, it counts as 0 and differs from
		// any nonzero total.
		try {
			supportCount = Integer.parseInt(supportCountString);
			currentSupportCount = Integer.parseInt(currentSupportCountString);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Example: the screen shows "5". A total of "6" replaces the text with 6; a total of "5"
		// leaves it and sets isSupport.
		if (supportCount != currentSupportCount) 
			mLikeCountTextView.setText(supportCountString);
		else {
			isSupport = true;
			showToast("亲，只能点一次赞哦！");
		}
	}

	public void loadData() {
		// 设置头像
		DisPlayIamgeUtil.displayImageByImageLoader(mOtherUserInfo.getAvatar(),
				mImageLoader, mAvatorIcon, mAvatorImageOptions);
		// 昵称
		mNickName.setText(mOtherUserInfo.getNickname());
		// 年龄
		mAge.setText(DateUtil.calculateDatePoor(mOtherUserInfo
				.getBirthday()));
		// Gender "0" and "1" pick the women's or men's badge; any other value keeps the layout's
		// default background and icon.
		if ("0".equals(mOtherUserInfo.getGender())) {// 女
			mAgeLayout.setBackgroundResource(R.drawable.women_radius_round_shape);
			mAgeIcon.setImageResource(R.drawable.women_icon);
		} else if ("1".equals(mOtherUserInfo.getGender())) {// 男
			mAgeLayout.setBackgroundResource(R.drawable.men_radius_round_shape);
			mAgeIcon.setImageResource(R.drawable.men_icon);
		}
		// 点赞数
		mLikeCountTextView.setText(mLikeCount);
		
		// Runs after every successful profile reply, each time building a new fragment list and
		// adapter.
		InitViewPager();
	}

	public void setFullScreen() {
	}

	public void setContentLayout() {
		setContentView(R.layout.activity_other_userinfo_layout);
	}

	public void dealLogicBeforeInitView(Bundle savedInstanceState) {
		ViewUtils.inject(this);
		// 获得uid
		mUid = getIntent().getStringExtra("uid");
	}

	public void initView() {
		mBackLayout.setOnClickListener(this); // 返回
		mDelateLayout.setOnClickListener(this); // 举报
		mAlbumLayout.setOnClickListener(this);// 相册
		mBAseInfoLayout.setOnClickListener(this);// 用户信息
		mLikeCountLayout.setOnClickListener(this);// 点赞

	}

	/**
	 * Restores the saved login if it is missing before reading MyApplication.verify for the
	 * profile request.
	 */
	public void dealLogicAfterInitView() {
		// 显示加载动画
		showProgressDialog();

		if (MyApplication.userInfo == null)
			SaveUserInfoUtil.restoreApplicationInfo(this);
		
		ExerciseRequest.getOtherUserInfo(mHandler, mUid, MyApplication.verify);

	}

	public void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.icon_back_layout:// 返回
			finish();
			break;
		case R.id.icon_delate_layout:// 举报
			Intent delateIntent = new Intent(this, 
					DelateActivity.class);
			// Sends no gameid, so DelateActivity takes its user-report branch for this uid.
			delateIntent.putExtra("delatetype", 1);
			delateIntent.putExtra("targetuid", mUid);
			startActivity(delateIntent);
			break;
		case R.id.other_user_likecount_layout:// 赞
			// This guard only triggers after a reply with an unchanged count; a like that raised
			// the count leaves further clicks free to send again.
			if (isSupport) {
				showToast("亲，只能点一次赞哦！");
				return;
			}
			
			if (MyApplication.userInfo == null)
				SaveUserInfoUtil.restoreApplicationInfo(this);
			
			showProgressDialog();
			// MyApplication.userInfo is reloaded just above so that getUid has a logged-in user to
			// read.
			ExerciseRequest.otherUserHomeLike(mHandler, MyApplication.userInfo.getUid(), mUid, MyApplication.verify);
			
			break;
		// Before InitViewPager has set an adapter, these setCurrentItem calls have no pages to
		// switch to.
		case R.id.other_baseinfo_layout:// 显示第一个子Fragment
			mViewPager.setCurrentItem(0);
			break;
		case R.id.other_album_layout:// 显示第二个子Fragment
			mViewPager.setCurrentItem(1);
			break;
		}
	}

	/**
	 * @Describe 初始化ViewPager
	 */
	public void InitViewPager() {
		// Looks the ViewPager up again by the same id that ViewUtils.inject bound, replacing the
		// injected reference.
		mViewPager = (ViewPager) findViewById(R.id.other_content_viewpager);
		fragmentList = new ArrayList<Fragment>();
		// 用户信息子Fragment
		OtherBaseInfoFragment baseInfoFragment = new OtherBaseInfoFragment();
		// 相册子Fragment
		OtherAlbumFragment albumFragment = new OtherAlbumFragment();
		
		// The add order fixes the page indices 0 and 1 used by the tab clicks.
		fragmentList.add(baseInfoFragment);
		fragmentList.add(albumFragment);

		mViewPager.setAdapter(new MyFragmntAdapter(getSupportFragmentManager(), fragmentList));
		// 切换到第一个
		mViewPager.setCurrentItem(0);
		// 滑动切换
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public void onPageSelected(int position) {
				mIndex = position;
			}

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			public void onPageScrollStateChanged(int state) {
			}
		});
	}

}
