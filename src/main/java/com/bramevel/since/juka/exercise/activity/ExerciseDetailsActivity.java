/*
 * Shows one exercise's details, fetched by the id passed in the launching intent, and lets the
 * user like it, share it to Wechat or Wechat Moments, report it and sign up. Requests go out
 * through ExerciseRequest with mHandler, and every reply comes back into handleReturnMessage,
 * which routes on arg1 for the kind of request and on what for the outcome. parseResult stores the
 * reply in mExerciseDetail, which the share, sign-up and post-payment paths all read, and then
 * fills the text views, the image pager, the full-size image list and the avatar grid. A scheduled
 * task advances the pager every three seconds through the same handler until onDestroy shuts its
 * executor down.
 */
package com.bramevel.since.juka.exercise.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import com.bramevel.since.juka.exercise.adapter.AvatorAdapter;
import com.bramevel.since.juka.exercise.adapter.ImageAdapter;
import com.bramevel.since.juka.exercise.entity.ExerciseDetail;
import com.bramevel.since.juka.exercise.request.ExerciseRequest;
import com.bramevel.since.juka.framwork.activity.InsideHandlerBaseActivity;
import com.bramevel.since.juka.framwork.config.HttpResponseConfig;
import com.bramevel.since.juka.home.entity.ExerciseEntity;
import com.bramevel.since.juka.login.entity.UserInfo;
import com.bramevel.since.juka.photo.activity.NetPhotoAlbumActivity;
import com.bramevel.since.juka.utils.DateUtil;
import com.bramevel.since.juka.utils.DensityUtils;
import com.bramevel.since.juka.utils.DisPlayIamgeUtil;
import com.bramevel.since.juka.utils.GetImgUrlUtil;
import com.bramevel.since.juka.utils.JsonUtil;
import com.bramevel.since.juka.utils.MyLogUtil;
import com.bramevel.since.juka.utils.SaveUserInfoUtil;
import com.bramevel.since.juka.utils.ScreenUtils;
import com.bramevel.since.juka.view.MyView.MyGridView;
import com.bramevel.since.juka.view.MyView.ShowMaxImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * DESC:活动详情页界面
 */
public class ExerciseDetailsActivity extends InsideHandlerBaseActivity implements PlatformActionListener{
	
	@ViewInject(R.id.head_title)
	private TextView mTitle;
	
	@ViewInject(R.id.head_back_layout)
	private RelativeLayout mBack;
	
	@ViewInject(R.id.head_sure_layout)
	private RelativeLayout mDelateLayout;
	
	@ViewInject(R.id.head_sure_text)
	private TextView mDelateText;
	
	@ViewInject(R.id.exercise_title_name)
	private TextView mExericseTitle;
	
	@ViewInject(R.id.exercise_stime)
	private TextView mExerciseSTime;
	
	@ViewInject(R.id.exercise_etime)
	private TextView mExerciseETime;
	
	@ViewInject(R.id.exercise_address)
	private TextView mExerciseAddress;
	
	@ViewInject(R.id.exercise_people_num)
	private TextView mExercisePeopleNum;
	
	@ViewInject(R.id.exercise_money)
	private TextView mExerciseMoney;
	
	@ViewInject(R.id.exercise_reminder_info)
	private TextView mExerciseReminderInfo;
	
	@ViewInject(R.id.exercise_join_people)
	private TextView mExerciseJoinPeople;
	
	@ViewInject(R.id.exercise_browser_people)
	private TextView mExerciseBrowserPeople;
	
	@ViewInject(R.id.exercise_avator_gridview)
	private MyGridView mGridView;
	
	@ViewInject(R.id.exercise_support_layout)
	private LinearLayout mExerciseSupport;
	
	@ViewInject(R.id.exercise_support_num)
	private TextView mExerciseSupportNum;
	
	@ViewInject(R.id.exercise_share_layout)
	private LinearLayout mExerciseShare;
	
	@ViewInject(R.id.exercise_report_layout)
	private LinearLayout mExerciseReport;
	
	@ViewInject(R.id.exercise_detials_img_viewpager)
	private ViewPager mViewPager;
	
	@ViewInject(R.id.circle_point_viewgroup)
	private LinearLayout mPointViewGroup;
	
	@ViewInject(R.id.exercise_report_text)
	private TextView mExerciseReportText;
		
	@ViewInject(R.id.ecercise_image_details_layout)
	private LinearLayout mImagesGroup;
	
	/**
	 * Built by initAdapter from the views in mViews, and replaced each time the details load.
	 */
	private ImageAdapter mImageAdapter;
	
	@ViewInject(R.id.exercise_scrollview)
	private ScrollView mScrollView;
	
	/**
	 * Indicator dots, one per pager image, where index i matches page i. Only allocated when there
	 * is more than one image, and onPageSelected only touches it in that case.
	 */
	private View[] mPoints;
	
	private ArrayList<ImageView> mViews;
	
	private ScheduledExecutorService mExecutor;
	
	/**
	 * Created at most once. Its non-null value is what stops initViewPager from scheduling a
	 * second repeating task on a reload.
	 */
	private ViewPagerTask viewPagerTask;
	
	/**
	 * Page index shared by the executor thread, which advances it, and the handler, which applies
	 * it to mViewPager. Reset to 0 by each initViewPager call.
	 */
	private int mCurrentPage;
	
	/**
	 * Exercise id from the "gameID" extra. It is -1 when the extra is absent, and that value
	 * blocks every details request.
	 */
	private int mGameId;
	
	/**
	 * Detail image URLs parsed from the pics field. It drives the pager, the dots, the
	 * tap-to-enlarge images and the modulus used by the timer.
	 */
	private ArrayList<String> mImgUrls = new ArrayList<String>();
	
	/**
	 * Null until the first usable reply; the share and sign-up clicks return early while it is
	 * null.
	 */
	private ExerciseDetail mExerciseDetail;
	
	private MyHandler<ExerciseDetailsActivity> mHandler = new MyHandler<ExerciseDetailsActivity>(this);
	
	/**
	 * Set only by parseSupportResult, when the server total equals the shown count. After that a
	 * tap only shows a toast instead of sending a request.
	 */
	private boolean isSupport = false;//判断是否已经点了赞
	
	private int payresult = 1;//支付结果，0表示支付成功
	
	/**
	 * Sent as "sharetype" to the post-payment share screen, and set to 2 once a payment has
	 * succeeded.
	 */
	private int mShareType = 1;
	
	@Override
	public void handleReturnMessage(Message msg) {
		// arg1 names the request that produced the message and what carries its HTTP outcome.
		// VIEWPAGER_CHANGE_ITEM comes from ViewPagerTask and carries no outcome.
		switch (msg.arg1) {
		case ExerciseRequest.GET_EXERCISE_DETAILS:
			String result = (String) msg.obj;
			switch (msg.what) {
			case HttpResponseConfig.CONNET_SUCCESS:
				// On success the progress dialog is dismissed inside parseResult rather than here.
				parseResult(result);
				break;
			case HttpResponseConfig.CONNET_ERROR:
				dismissProgressDialog();
				showToast(JsonUtil.getErrorMessage(result));
				break;
			case HttpResponseConfig.SERVER_ERROR:
				dismissProgressDialog();
				showToast("服务器异常，请稍候重试！");
				break;
			}
			break;
		case ExerciseRequest.VIEWPAGER_CHANGE_ITEM:
			// Applies the page the timer picked. This happens here so the ViewPager is changed
			// from the handler's thread, not from the executor's.
			mViewPager.setCurrentItem(mCurrentPage);
			break;
		case ExerciseRequest.EXERCISE_SUPPORT:
			String supportResult = (String) msg.obj;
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
				showToast("网络不给力，请稍候重试！");
				break;
			}
			break;
		case ExerciseRequest.SHARE_WECHAT:
			// Reply to the share report that onComplete sends after a finished share.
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
		// Heap max, total and free sizes in megabytes, logged before the layout is inflated;
		// nothing else reads them.
		int maxMemory = (int) Runtime.getRuntime().maxMemory() / 1024 / 1024;
		int totalMemory = (int) Runtime.getRuntime().totalMemory() / 1024 / 1024;
		int freeMemory = (int) Runtime.getRuntime().freeMemory() / 1024 / 1024;
		MyLogUtil.getInstance("memorydebug").print("=========onCreate========应用程序最大内存===============" + maxMemory);
		MyLogUtil.getInstance("memorydebug").print("=========onCreate========应用程序已获得内存===============" + totalMemory);
		MyLogUtil.getInstance("memorydebug").print("=========onCreate========应用程序已获内存中未使用内存===============" + freeMemory);
		setContentView(R.layout.activity_exercise_detials_layout);
	}

	@Override
	public void dealLogicBeforeInitView(Bundle savedInstanceState) {
		// Fills every @ViewInject field. initView and all later view access dereference these
		// fields, so this must run before them.
		ViewUtils.inject(this);		
		mGameId = getIntent().getIntExtra("gameID", -1);
	}

	@Override
	public void initView() {
		mTitle.setText("活动详情");
		mBack.setOnClickListener(this);
		
		mDelateLayout.setVisibility(View.VISIBLE);
		mDelateLayout.setOnClickListener(this);
		mDelateText.setText("举报");
		
		mExerciseSupport.setOnClickListener(this);
		mExerciseShare.setOnClickListener(this);
		mExerciseReport.setOnClickListener(this);
	}

	@Override
	public void dealLogicAfterInitView() {
		if (MyApplication.userInfo == null) {
			// Restores the saved user info when the in-memory copy is null, because the request
			// below reads the uid from MyApplication.userInfo.
			SaveUserInfoUtil.restoreApplicationInfo(ExerciseDetailsActivity.this);
		}
		// With the -1 default no request is sent and the screen stays unfilled.
		if (mGameId == -1) {
			showToast("活动ID不正确！");
		}else {
			showProgressDialog();
			// The reply arrives in handleReturnMessage as GET_EXERCISE_DETAILS.
			ExerciseRequest.getExerciseDetails(mHandler, MyApplication.userInfo.getUid(), mGameId, MyApplication.verify);
		}
	}

	@Override
	public void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.head_back_layout:
			finish();
			break;
		case R.id.head_sure_layout:
			// The header's right button, labelled as a report in initView, opens DelateActivity
			// with type 0 and this game's id.
			Intent delateIntent = new Intent(this, DelateActivity.class);
			delateIntent.putExtra("delatetype", 0);
			delateIntent.putExtra("gameid", mGameId);
			startActivity(delateIntent);
			break;
		case R.id.exercise_support_layout://点赞功能
			// Once isSupport is set, no further like requests go out; parseSupportResult decides
			// whether to set it.
			if (isSupport) {
				showToast("亲，只能点一次赞哦！");
			}else {
				if (MyApplication.userInfo == null) {
					SaveUserInfoUtil.restoreApplicationInfo(ExerciseDetailsActivity.this);
				}
				showProgressDialog();
				// The reply arrives as EXERCISE_SUPPORT and is handled by parseSupportResult.
				ExerciseRequest.exerciseSupport(mHandler, MyApplication.userInfo.getUid(), mGameId, MyApplication.verify);
			}
			break;
		case R.id.exercise_share_layout:
			// mExerciseDetail is only set by parseResult: sharing and signing up wait for the details.
			if (mExerciseDetail == null) {
				break;
			}
			showSharedPopwindow(view);
			break;
		case R.id.exercise_report_layout:
			if (mExerciseDetail == null) {
				break;
			}
			Intent intent = new Intent(ExerciseDetailsActivity.this, ApplyExerciseActivity.class);
			intent.putExtra("gameid", mGameId);
			// fee_1 is passed as the men's price and fee_0 as the women's, matching the money line
			// that parseResult builds.
			intent.putExtra("menfee", Integer.parseInt(mExerciseDetail.getDetail().getFee_1()));
			intent.putExtra("womenfee", Integer.parseInt(mExerciseDetail.getDetail().getFee_0()));
			intent.putExtra("exerciseentity", mExerciseDetail.getDetail());
			// Request code 1003 is shared with the post-payment share screen. onActivityResult
			// reloads the details for either one when the result is 1004 or 1006.
			startActivityForResult(intent, 1003);
			break;
		}
	}
	
	/**
	 * DESC:弹出分享对话框
	 * @param v
	 */
	@SuppressWarnings("deprecation")
	public void showSharedPopwindow(View v){
		View view = LayoutInflater.from(ExerciseDetailsActivity.this).inflate(R.layout.popwindow_share_layout, null, false);
		// Full width and half the screen height, anchored to the bottom by showAtLocation.
		PopupWindow popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtils.getScreenHeight(this)/2);
		ImageView shareWechat = (ImageView) view.findViewById(R.id.share_wechat_logo);
		ImageView shareWechatMoments = (ImageView) view.findViewById(R.id.share_wechat_monents_logo);
		shareWechat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads mExerciseDetail when the icon is tapped; the share click only opens this
				// popup after the details have loaded.
				ExerciseEntity exerciseDetail = mExerciseDetail.getDetail();
				MyLogUtil.getInstance("sharedebug").print("------exerciseDetail------" + exerciseDetail);
				Platform wx = ShareSDK.getPlatform(Wechat.NAME);//获取微信平台
				Wechat.ShareParams wxsp = new Wechat.ShareParams();
				wx.setPlatformActionListener(ExerciseDetailsActivity.this);//设置分享事件回调 
				wxsp.setTitle(MyApplication.userInfo.getNickname() + "参加了一个聚会，你也快点来吧!");//分享标题
				wxsp.setText(exerciseDetail.getTitle());//分享文本
				String imgUrl = exerciseDetail.getPoster();
				// A poster value without "http" is treated as a relative path and prefixed with
				// the image host; a full URL is used as it is.
				if(!imgUrl.contains("http")){
					imgUrl = "http://images.example/" + imgUrl;
				}
				wxsp.setImageUrl(imgUrl);//网络图片url
				MyLogUtil.getInstance("sharedebug").print("------imgUrl------" + imgUrl);
				// Shared as a webpage whose game_id query parameter carries this exercise's id.
				// The outcome comes back through onComplete, onError or onCancel on this activity.
				wxsp.setUrl("http://www.coupon-share.example/coupon?game_id=" + exerciseDetail.getGame_id());
				wxsp.setShareType(Platform.SHARE_WEBPAGE);//以网页形式分享
				wx.share(wxsp);
				// Closing the popup fires the dismiss listener, which restores the window's alpha.
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		});
		shareWechatMoments.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same steps as the Wechat handler, but for the Moments platform and without the
				// logging.
				ExerciseEntity exerciseDetail = mExerciseDetail.getDetail();
				Platform wxCircle = ShareSDK.getPlatform(WechatMoments.NAME);
				WechatMoments.ShareParams wxciclesp = new WechatMoments.ShareParams();
				wxCircle.setPlatformActionListener(ExerciseDetailsActivity.this); //设置分享事件回调
				wxciclesp.setTitle(MyApplication.userInfo.getNickname() + "参加了一个聚会，你也快点来吧!");
				wxciclesp.setText(exerciseDetail.getTitle());	
				String imgUrl = exerciseDetail.getPoster();
				if(!imgUrl.contains("http")){
					imgUrl = "http://images.example/" + imgUrl;
				}
				wxciclesp.setImageUrl(imgUrl);
				wxciclesp.setUrl("http://www.coupon-share.example/coupon?game_id=" + exerciseDetail.getGame_id());
				wxciclesp.setShareType(Platform.SHARE_WEBPAGE);
				wxCircle.share(wxciclesp);
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		});
		// Undoes the half-opacity dimming applied after showAtLocation, however the popup closes.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams params= getWindow().getAttributes();
				params.alpha = 1f;
				getWindow().setAttributes(params);
			}
		});
		popupWindow.setOutsideTouchable(true);
		// A transparent background, together with outside-touchable and focusable, lets a tap
		// outside the popup or the back key close it.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setFocusable(true);
		popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		// Dims the activity to half opacity while the popup is showing.
		WindowManager.LayoutParams params= getWindow().getAttributes();
		params.alpha = 0.5f;
		getWindow().setAttributes(params);
	}
	
	/**
	 * DESC:解析服务器获取的数据
	 * @param result
	 */
	@SuppressWarnings("deprecation")
	public void parseResult(String result){
		// The detail object sits under the reply's "data" key.
		String data = JsonUtil.getKeyFindJsonStr(result, "data");
		MyLogUtil.getInstance("exercisedetailsdebug").print("------data-------" + data);
		ExerciseDetail exerciseDetail = JsonUtil.toEntity(data, ExerciseDetail.class);
		MyLogUtil.getInstance("exercisedetailsdebug").print("------exerciseDetail-------" + exerciseDetail);
		// A reply without the exercise keeps what the screen had and reports the failure.
		if (exerciseDetail != null && exerciseDetail.getDetail() != null) {
			mExerciseDetail = exerciseDetail;
		}else {
			dismissProgressDialog();
			showToast("服务器异常，请稍候重试！");
			return;
		}
		dismissProgressDialog();
		if (mExerciseDetail.getDetail() != null) {
			// Replacing mImgUrls also changes what the running timer and the dot logic cycle over.
			mImgUrls = GetImgUrlUtil.getImageUrlFromString(mExerciseDetail.getDetail().getPics());
		}
		MyLogUtil.getInstance("imgurldebug").print("------mImgUrls-------" + mImgUrls);
		// Must come after the mImgUrls update, because the adapter and the dots are built from it.
		initViewPager();
		ExerciseEntity exerciseEntity = mExerciseDetail.getDetail();
		List<UserInfo> userInfos = mExerciseDetail.getUsers();
		// A missing user list is treated as empty, so the join count shows 0 and the grid is
		// empty.
		if (null == userInfos) {
			userInfos = new ArrayList<UserInfo>();
		}
		boolean isApply = false;//判断是否已经报名
		if (MyApplication.userInfo == null) {
			SaveUserInfoUtil.restoreApplicationInfo(ExerciseDetailsActivity.this);
		}
		// The current user counts as signed up when their uid appears among the exercise's users.
		for (int i = 0; i < userInfos.size(); i++) {
			if (MyApplication.userInfo.getUid().equals(userInfos.get(i).getUid())) {
				isApply = true;
				break;
			}
		}
		// Begin and end times are converted to milliseconds once, then used both for the status
		// check and for the displayed dates.
		long sTime = DateUtil.getTimeMillis(exerciseEntity.getBegin_time());
		long eTime = DateUtil.getTimeMillis(exerciseEntity.getEnd_time());
		// Being signed up takes precedence over the time checks. Otherwise, with start 10:00 and
		// end 12:00, a view at 11:00 shows the started label, 12:00 or later shows the ended
		// label, and before 10:00 shows the sign-up label, which is the only clickable case.
		if (isApply) {
			mExerciseReportText.setText("已报名");
			mExerciseReport.setClickable(false);
		}else {
			long currentTime = System.currentTimeMillis();
			if (currentTime >= eTime) {
				mExerciseReportText.setText("已结束");
				mExerciseReport.setClickable(false);
			}else if(currentTime < eTime && currentTime >= sTime){
				mExerciseReportText.setText("已开始");
				mExerciseReport.setClickable(false);
			}else {
				mExerciseReportText.setText("报名活动");
				mExerciseReport.setClickable(true);
			}
		}
		
		mExerciseSTime.setText(DateUtil.getNoSecondsDateString(sTime));
		mExerciseETime.setText(DateUtil.getNoSecondsDateString(eTime));
		mExericseTitle.setText(exerciseEntity.getTitle());
		mExerciseAddress.setText(exerciseEntity.getCoordinate_name());
		mExercisePeopleNum.setText(exerciseEntity.getLimit_number() + "人");
		mExerciseMoney.setText("男" + exerciseEntity.getFee_1() + "元/位，" + "女" + exerciseEntity.getFee_0() + "元/位");
		mExerciseReminderInfo.setText(exerciseEntity.getGame_desc());
		// The join count is the size of the user list, not a server field.
		mExerciseJoinPeople.setText("" + userInfos.size());
		mExerciseBrowserPeople.setText("" + mExerciseDetail.getPv());
		mExerciseSupportNum.setText("" + mExerciseDetail.getLike_count());
		
		// Builds the full-size image list from the same mImgUrls as the pager.
		addImageDetailsToGroup();
		//根据手机屏幕宽度分为显示头像的列数
		int itemCount = ScreenUtils.getGridViewCanDisplayAvatorCount(ExerciseDetailsActivity.this);
		AvatorAdapter adapter = new AvatorAdapter(userInfos, ExerciseDetailsActivity.this, userInfos.size(), false);
		// At most three rows of avatars are shown. With 5 columns, 20 users exceed 15, so the
		// adapter is capped at 15 and told to hide the rest, while 12 users show all 12.
		boolean isHide = userInfos.size() > (itemCount * 3) ? true : false;
		if(isHide){
			adapter.setmItemCount(itemCount * 3);
		}else{
			adapter.setmItemCount(userInfos.size());
		}
		adapter.setIsHide(isHide);
		mGridView.setNumColumns(itemCount);
		mGridView.setAdapter(adapter);
		// Returns to the top, since filling the views may leave the scroll position elsewhere.
		mScrollView.smoothScrollTo(0, 0);//滚动回顶部
	}
	
	/**
	 * DESC:解析服务器返回的点赞结果
	 * @param result
	 */
	@SuppressWarnings("deprecation")
	public void parseSupportResult(String result){
		// Dismissed first, so no path below leaves the dialog open.
		dismissProgressDialog();
		// The new like count is read from data.total in the reply.
		String supportCountString = JsonUtil.getKeyFindJsonStr(JsonUtil.getKeyFindJsonStr(result, "data"), "total");
		String currentSupportCountString = mExerciseSupportNum.getText().toString();
		int supportCount = 0;
		int currentSupportCount = 0;
		// A failed parse leaves the rest at 0. If the reply's total is not numeric, both counts
		// stay 0 and are treated as equal.
		try {
			supportCount = Integer.parseInt(supportCountString);
			currentSupportCount = Integer.parseInt(currentSupportCountString);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A changed total means the like was counted, and the new total is shown. An unchanged one
		// is read as an earlier like, so isSupport blocks further taps. For example, with "7"
		// shown, a total of "8" displays 8, while a total of "7" shows the toast.
		if(supportCount != currentSupportCount){
			mExerciseSupportNum.setText(supportCountString);
		}else{
			isSupport = true;
			showToast("亲，只能点一次赞哦！");
		}
	}
	
	/**
	 * DESC:初始化viewpager的适配器
	 */
	public void initAdapter(){
		mViews = new ArrayList<ImageView>();
		// One ImageView per URL, each handed to the image loader with the activity's shared
		// display options.
		for (int i = 0; i < mImgUrls.size(); i++) {
			ImageView imageView = new ImageView(this);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			DisPlayIamgeUtil.displayImageByImageLoader(mImgUrls.get(i), mImageLoader, imageView, mDisplayImageOptions);
			mViews.add(imageView);
		}
		mImageAdapter = new ImageAdapter(mViews);
	}
	
	/**
	 * DESC:初始化viewPager
	 */
	public void initViewPager(){
		// Restarts from the first page, so the timer's next tick moves to page 1.
		mCurrentPage = 0;
		initAdapter();
		mViewPager.setAdapter(mImageAdapter);
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// With a single image there are no dots, so the selection update is skipped.
				if (mImgUrls.size() > 1) {
					mCurrentPage = position;
					// Maps the position onto a dot index. For example, position 4 with 3 views
					// selects dot 1.
					int index = position % mViews.size();
					for (int i = 0; i < mViews.size(); i++) {
						if (i == index) {
							mPoints[i].setSelected(true);
						}else {
							mPoints[i].setSelected(false);
						}
					}
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		// With zero or one image, neither the dots nor the timer are set up.
		if (mImgUrls.size() > 1) {
			initCirclePoint(mImgUrls.size());
			// 只创建一个定时器，重新加载数据时不丢失正在运行的定时器
			if (mExecutor == null) {
				mExecutor = Executors.newSingleThreadScheduledExecutor();
			}
	        if(viewPagerTask == null){
	        	viewPagerTask = new ViewPagerTask();
	        	// The first tick comes after 3 seconds, then one every 3 seconds.
	        	mExecutor.scheduleAtFixedRate(viewPagerTask, 3, 3, TimeUnit.SECONDS);
	        }
		}
	}
	
	/**
	 * DESC:初始化viewpager底部的指示点
	 * @param size
	 */
	public void initCirclePoint(int size){
		// Cleared first, so a reload does not append a second set of dots.
		mPointViewGroup.removeAllViews();
		mPoints = new View[size];
		for (int i = 0; i < size; i++) {
			View view = LayoutInflater.from(this).inflate(R.layout.viewpager_indicator, null, false);
			mPoints[i] = view;
			mPointViewGroup.addView(view);
		}
		// Callers pass more than one, so index 0 exists. It marks the first page as current,
		// matching mCurrentPage 0.
		mPoints[0].setSelected(true);
	}
	
	/**
	 * DESC:将详情图片添加到图片容器中
	 */
	public void addImageDetailsToGroup(){
		// Cleared so a reload replaces the images rather than appending to them.
		mImagesGroup.removeAllViews();
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Every image gets a 10dp top margin, and one params object is shared by all of them.
		layoutParams.setMargins(0, DensityUtils.dp2px(this, 10), 0, 0);
		for (int i = 0; i < mImgUrls.size(); i++) {
			// Per-image copy of the index for the click listener, which opens the album at that
			// image with the full URL list.
			final int position = i;
			ShowMaxImageView imageView = new ShowMaxImageView(this);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ExerciseDetailsActivity.this, NetPhotoAlbumActivity.class);
					intent.putExtra("position", position);
					intent.putStringArrayListExtra("photos", mImgUrls);
					startActivity(intent);
				}
			});
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			mImagesGroup.addView(imageView, i, layoutParams);
			DisPlayIamgeUtil.displayImageByImageLoader(mImgUrls.get(i), mImageLoader, imageView, mDisplayImageOptions);
		}
	}
	
	/**
	 * DESC:定时自动切换viewpager中的图片
	 * 
	 */
	private class ViewPagerTask implements Runnable{
		@Override
		public void run() {
			// Wraps to the first page after the last one: with 3 images, page 2 becomes (2+1)%3 =
			// 0. This runs on the executor thread, so it only computes the index and leaves the
			// ViewPager change to the handler.
			mCurrentPage = (mCurrentPage + 1) % mImgUrls.size();
			// Only arg1 is set to mark the message, so what keeps its default.
			Message message = Message.obtain();
			message.arg1 = ExerciseRequest.VIEWPAGER_CHANGE_ITEM;
			mHandler.sendMessage(message);
		}
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
		MyLogUtil.getInstance("sharedebug").print("----------onComplete------hashMap----" + hashMap);
		if (MyApplication.userInfo == null) {
			MyLogUtil.getInstance("citydebug").print("--------MyApplication.userInfo is null------");
			SaveUserInfoUtil.restoreApplicationInfo(this);
		}
		showProgressDialog();
		ExerciseRequest.shareWeChat(mHandler, MyApplication.userInfo.getUid(), mGameId, 1, MyApplication.verify);
	}

	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		MyLogUtil.getInstance("sharedebug").print("----------onError----------" + platform + "----throwable-----" + throwable);
		// Matches on the exception's simple class name. All three listed names give the same
		// not-installed toast, and any other error is only logged.
		String errMsg = throwable.getClass().getSimpleName();
		if("WechatClientNotExistException".equals(errMsg) || "WechatTimelineNotSupportedException".equals(errMsg) || "WechatFavoriteNotSupportedException".equals(errMsg)){
			MyLogUtil.getInstance("WeChatLogindebug").print("---onError()---WechatClientNotExistException is happen-------");
			// runOnUiThread makes sure the toast is shown on the UI thread, whichever thread
			// delivers this callback.
			ExerciseDetailsActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showToast("您还没有安装微信客户端，无法使用微信分享和朋友圈分享功能");
				}
			});
		}
	}

	@Override
	public void onCancel(Platform platform, int action) {
		MyLogUtil.getInstance("sharedebug").print("----------onCancel----------" + platform);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		payresult = intent.getIntExtra("payresult", 1);
		MyLogUtil.getInstance("paydebug").print("---onNewIntent---payresult------" +payresult);
		if (payresult == 0) {//支付成功跳转分享界面
			mShareType = 2;
			Intent shareIntent = new Intent(ExerciseDetailsActivity.this, ShareAfterPayActivty.class);
			// Reads mExerciseDetail, which an earlier parseResult must have set.
			shareIntent.putExtra("exerciseentity", mExerciseDetail.getDetail());
			shareIntent.putExtra("sharetype", mShareType);
			startActivityForResult(shareIntent, 1003);
			MyLogUtil.getInstance("paydebug").print("---onNewIntent---onResume------" +mExerciseDetail.getDetail());
			MyLogUtil.getInstance("paydebug").print("---onNewIntent---onResume------" + mShareType);
			// Reset so the field does not keep the success value for a later intent.
			payresult = 1;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		MyLogUtil.getInstance("debug").print("--exerciseDetails--onActivityResult----requestCode-------" + requestCode);
		MyLogUtil.getInstance("debug").print("--exerciseDetails--onActivityResult----resultCode-------" + resultCode);
		// Code 1003 covers both the sign-up screen and the post-payment share screen. Results 1004
		// and 1006 reload the details so the sign-up state and counts refresh.
		if (requestCode == 1003 && (resultCode == 1004 || resultCode == 1006)) {
			if (MyApplication.userInfo == null) {
				MyLogUtil.getInstance("debug").print("----onActivityResult----MyApplication.userInfo-------" +MyApplication.userInfo);
			}else {
				if (mGameId == -1) {
					showToast("活动ID不正确！");
				}else {
					// A new request goes out only when isGetData() returns false.
					if(!isGetData()){
						showProgressDialog();
						ExerciseRequest.getExerciseDetails(mHandler, MyApplication.userInfo.getUid(), mGameId, MyApplication.verify);
					}
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		int maxMemory = (int) Runtime.getRuntime().maxMemory() / 1024 / 1024;
		int totalMemory = (int) Runtime.getRuntime().totalMemory() / 1024 / 1024;
		int freeMemory = (int) Runtime.getRuntime().freeMemory() / 1024 / 1024;
		MyLogUtil.getInstance("memorydebug").print("=========before onDestroy========应用程序最大内存===============" + maxMemory);
		MyLogUtil.getInstance("memorydebug").print("=========before onDestroy========应用程序已获得内存===============" + totalMemory);
		MyLogUtil.getInstance("memorydebug").print("=========before onDestroy========应用程序已获内存中未使用内存===============" + freeMemory);
		// shutdownNow cancels the repeating pager task so it stops posting page changes after the
		// activity is gone.
		if (mExecutor != null) {
			mExecutor.shutdownNow();
		}
		// Clears the image loader's memory cache, then logs the heap again for comparison with the
		// figures taken before.
		mImageLoader.clearMemoryCache();
		maxMemory = (int) Runtime.getRuntime().maxMemory() / 1024 / 1024;
		totalMemory = (int) Runtime.getRuntime().totalMemory() / 1024 / 1024;
		freeMemory = (int) Runtime.getRuntime().freeMemory() / 1024 / 1024;
		MyLogUtil.getInstance("memorydebug").print("=========after onDestroy========应用程序最大内存===============" + maxMemory);
		MyLogUtil.getInstance("memorydebug").print("=========after onDestroy========应用程序已获得内存===============" + totalMemory);
		MyLogUtil.getInstance("memorydebug").print("=========after onDestroy========应用程序已获内存中未使用内存===============" + freeMemory);
	}
}
