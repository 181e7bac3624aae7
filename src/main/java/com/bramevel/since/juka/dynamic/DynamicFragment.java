/*
 * Shows a paged list of posts, with pull-to-refresh, auto-loading of further pages, likes and
 * sharing. Requests go out through DynamicRequest with mHandler. Their results come back as
 * Messages to handleReturnMessage, which sorts them by arg1 (request kind) and then by what
 * (outcome). List results go to parseResult and like results go to parseSupportResult. Both change
 * mDynamicEntities in place, notify mAdapter, and end in restoreStatus so the spinner, the
 * progress dialog and the recycler's loading state are reset. The adapter also posts messages to
 * the same handler to ask for a like toggle, a share popup or an activity launch.
 */
package com.bramevel.since.juka.dynamic;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bramevel.since.juka.R;
import com.bramevel.since.juka.application.MyApplication;
import com.bramevel.since.juka.dynamic.activity.AddDynamicActivity;
import com.bramevel.since.juka.dynamic.adapter.DynamicListAdapter;
import com.bramevel.since.juka.dynamic.entity.DynamicEntity;
import com.bramevel.since.juka.dynamic.request.DynamicRequest;
import com.bramevel.since.juka.framwork.activity.BaseFragment;
import com.bramevel.since.juka.framwork.config.HttpResponseConfig;
import com.bramevel.since.juka.framwork.listener.OnFragmentHideStateChangeListener;
import com.bramevel.since.juka.home.callback.LoadFinishCallBack;
import com.bramevel.since.juka.utils.GetImgUrlUtil;
import com.bramevel.since.juka.utils.JsonUtil;
import com.bramevel.since.juka.utils.MyLogUtil;
import com.bramevel.since.juka.utils.SaveUserInfoUtil;
import com.bramevel.since.juka.utils.ScreenUtils;
import com.bramevel.since.juka.view.AutoLoadRecyclerView;
import com.bramevel.since.juka.view.damnu.DanmuEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the hide-state listener so it can refresh the adapter when shown again, and the
 * ShareSDK action listener so it receives share outcomes.
 */
public class DynamicFragment extends BaseFragment implements OnFragmentHideStateChangeListener, PlatformActionListener {
	private View mView;
	private TextView mTitle;
	private LinearLayout mAddLayout;
	private AutoLoadRecyclerView mRecyclerView;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private RelativeLayout mNoDataView;
	private RelativeLayout mNetErrorView;
	public DynamicListAdapter mAdapter;
	/**
	 * Current 1-based page. loadFirst resets it and loadNextPage increments it. parseResult reads
	 * it to choose between replacing the list and appending to it.
	 */
	private int mPage;
	/**
	 * Page size sent with each request. A page smaller than this tells parseResult that no further
	 * page exists.
	 */
	private int mPageNum;
	private LoadFinishCallBack mLoadFinishCallBack;
	/**
	 * Backing list handed to the adapter's constructor. It is only changed in place
	 * (clear/addAll/item setters), followed by an adapter notify call.
	 */
	private List<DynamicEntity> mDynamicEntities = new ArrayList<DynamicEntity>();
	private Button mRetryButton;

	private ImageLoader mImageLoader;
	/**
	 * Liked state an item had before the user toggled it. It is stored by the back-to-fragment
	 * message and read later by parseSupportResult to decide the new state and the toast.
	 */
	private boolean mTempSupportState;

	/**
	 * Given to every request and to the adapter. The messages it carries are dispatched by arg1 in
	 * handleReturnMessage.
	 */
	private final BaseFragment.MyHandler<DynamicFragment> mHandler = new MyHandler<DynamicFragment>(DynamicFragment.this);

	public DynamicFragment() {

	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On recreation from saved state the fragment hides itself at once and marks itself
		// hidden. The listener and paging defaults are set only on a fresh creation.
		if (savedInstanceState != null) {
			getFragmentManager().beginTransaction().hide(this).commitAllowingStateLoss();
			setHideState(true);
		} else {
			setOnFragmentHideStateChangeListener(this);
			mPage = 1;
			mPageNum = 20;
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_dranamic_layout, container, false);

		mAddLayout = (LinearLayout) mView.findViewById(R.id.dynamic_head_add_dynamic_layout);
		mTitle = (TextView) mView.findViewById(R.id.dynamic_head_title);
		mTitle.setText("聚咖现场");
		mAddLayout.setOnClickListener(this);

		mRecyclerView = (AutoLoadRecyclerView) mView.findViewById(R.id.dynamic_recycler_view);
		mSwipeRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.dynamic_swipeRefreshLayout);
		mNoDataView = (RelativeLayout) mView.findViewById(R.id.tv_nodata);
		mNetErrorView = (RelativeLayout) mView.findViewById(R.id.tv_net_error);
		mRetryButton = (Button) mView.findViewById(R.id.net_error_refresh_button);

		mRetryButton.setOnClickListener(this);
		mNoDataView.setVisibility(View.GONE);
		mNetErrorView.setVisibility(View.GONE);
		mRecyclerView.setHasFixedSize(false);
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		// The recycler view also acts as the load-finish callback, so restoreStatus can end its
		// load-more state.
		mLoadFinishCallBack = mRecyclerView;

		mRecyclerView.setLoadMoreListener(new AutoLoadRecyclerView.onLoadMoreListener() {
			@Override
			public void loadMore() {
				loadNextPage();
			}
		});
		mSwipeRefreshLayout.setColorSchemeResources(R.color.my_holo_blue_bright, R.color.my_holo_green_light, R.color.my_holo_orange_light, R.color.my_holo_red_light);

		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadFirst();
			}
		});

		mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		
		return mView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mImageLoader = ImageLoader.getInstance();
		mRecyclerView.setOnPauseListenerParams(mImageLoader,false,false);
		mAdapter = new DynamicListAdapter(getActivity(), mImageLoader,mDynamicEntities, mHandler);
		mRecyclerView.setAdapter(mAdapter);
		loadFirst();
		showProgressDialog();
	}

	/**
	 * Reloads stored user info if the application has lost it, then requests the page held in
	 * mPage with mPageNum items.
	 */
	public void getExerciseListData() {
		if (MyApplication.userInfo == null) {
			SaveUserInfoUtil.restoreApplicationInfo(getActivity());
		}
		DynamicRequest.getDynamicList(mHandler, MyApplication.userInfo.getUid(), mPage, mPageNum, MyApplication.verify);
	}

	@Override
	public void handleReturnMessage(Message msg) {
		switch (msg.arg1) {
		case DynamicRequest.GET_DYNAMIC_LIST_ARG1:
			String result = (String) msg.obj;

			switch (msg.what) {

			case HttpResponseConfig.CONNET_SUCCESS:

				parseResult(result);

				break;

			case HttpResponseConfig.CONNET_ERROR:
				restoreStatus();
				showToast(JsonUtil.getErrorMessage(result));

				break;

			case HttpResponseConfig.SERVER_ERROR:
				mNoDataView.setVisibility(View.GONE);
				mNetErrorView.setVisibility(View.VISIBLE);
				restoreStatus();
				showToast("网络不给力，请稍候重试！");

				break;

			case HttpResponseConfig.NETWORK_ERROR:
				mNoDataView.setVisibility(View.GONE);
				mNetErrorView.setVisibility(View.VISIBLE);
				restoreStatus();
				break;
			}

			break;

		case DynamicRequest.DYNAMIC_RELEASE_SUPPORT_ARG1:
			String supportResult = (String) msg.obj;
			int resultPosition = msg.arg2;
			MyLogUtil.getInstance("supportdebug").print("-----------resultPosition-----------" + resultPosition);
			MyLogUtil.getInstance("supportdebug").print("-----------supportResult-----------" + supportResult);
			switch (msg.what) {

			case HttpResponseConfig.CONNET_SUCCESS:

				parseSupportResult(supportResult, resultPosition);
				break;

			case HttpResponseConfig.CONNET_ERROR:
				restoreStatus();
				showToast(JsonUtil.getErrorMessage(supportResult));
				break;

			case HttpResponseConfig.SERVER_ERROR:
				mNoDataView.setVisibility(View.GONE);
				mNetErrorView.setVisibility(View.VISIBLE);
				restoreStatus();
				showToast("网络不给力，请稍候重试！");

				break;

			case HttpResponseConfig.NETWORK_ERROR:
				mNoDataView.setVisibility(View.GONE);
				mNetErrorView.setVisibility(View.VISIBLE);
				restoreStatus();
				break;
			}

			break;
		// The adapter asks to open an activity. The list scrolls to the item first, and request
		// code 4001 is what onActivityResult later checks.
		case DynamicRequest.SCROLL_RECYCLEVIEW:

			int position = msg.arg2;
			mRecyclerView.scrollToPosition(position);
			Intent intent = (Intent) msg.obj;
			startActivityForResult(intent, 4001);

			break;
		// The adapter reports a like tap. The fragment keeps the previous state, shows the dialog,
		// and sends the like request for the item at arg2. The same position comes back in arg2 of
		// the result.
		case DynamicRequest.DYNAMIC_RELEASE_SUPPORT_BACK_FRAGMENT:

			int targetPosition = msg.arg2;
			mTempSupportState = (Boolean) msg.obj;
			MyLogUtil.getInstance("debug").print("=============mTempSupportState=============" + mTempSupportState);

			MyLogUtil.getInstance("supportdebug").print("--------targetPosition---------------" + targetPosition);
			showProgressDialog();
			DynamicEntity dynamicEntity = mDynamicEntities.get(targetPosition);
			DynamicRequest.dynamicReleaseSupport(mHandler, MyApplication.userInfo.getUid(), dynamicEntity.getNews_id(), MyApplication.verify, targetPosition);

			break;

		// The adapter hands over the entity to share, and the popup is anchored to the fragment's
		// root view.
		case DynamicRequest.SHARE_DYNAMIC:
			DynamicEntity shareDynamicEntity = (DynamicEntity) msg.obj;
			showSharedPopwindow(mView, shareDynamicEntity);

			break;
		}
	}

	/***
	 * 解析点赞状态改变结果的方法
	 * 
	 * @param result
	 * @param position
	 */
	public void parseSupportResult(String result, int position) {
		String data = JsonUtil.getKeyFindJsonStr(result, "data");
		String total = JsonUtil.getKeyFindJsonStr(data, "total");
		MyLogUtil.getInstance("supportdebug").print("==========total==========" + total);
		int currentCount = 0;
		try {
			currentCount = Integer.parseInt(total);
		} catch (Exception e) {
			currentCount = 0;
			e.printStackTrace();
		}
		MyLogUtil.getInstance("supportdebug").print("==========currentCount==========" + currentCount);
		mDynamicEntities.get(position).setLike_count(currentCount);
		boolean state;
		if (mTempSupportState) {
			state = false;
			showToast("您已经成功取消对该条动态的点赞");
		} else {
			state = true;
			showToast("您已经成功为该条动态点赞");
		}

		mDynamicEntities.get(position).setLiked(state);

		mAdapter.notifyItemChanged(position);
		restoreStatus();

	}

	/***
	 * 解析数据的方法
	 * 
	 * @param result
	 */
	public void parseResult(String result) {
		String data = JsonUtil.getKeyFindJsonStr(result, "data");
		String exerciseString = JsonUtil.getKeyFindJsonStr(data, "news");
		MyLogUtil.getInstance("supportdebug").print("==========exerciseString==========" + exerciseString);

		// A missing data or news field means nothing came back. On page one the list is emptied
		// and the empty view shown. On later pages only a last-page toast appears. Auto-loading is
		// switched off in both cases.
		if (TextUtils.isEmpty(data) || TextUtils.isEmpty(exerciseString)) {
			if (mPage == 1) {
				mDynamicEntities.clear();
				mAdapter.clearData();
				mNetErrorView.setVisibility(View.GONE);
				mNoDataView.setVisibility(View.VISIBLE);
				mAdapter.notifyDataSetChanged();

			} else {
				showToast("已经是最后一页！");
			}
			mRecyclerView.setLoadMoreSwitch(false);
			restoreStatus();
			return;
		}

		mNetErrorView.setVisibility(View.GONE);
		mNoDataView.setVisibility(View.GONE);
		List<DynamicEntity> dynamicEntities = JsonUtil.toList(exerciseString, new TypeToken<List<DynamicEntity>>() {
		});

		// For a later page with mPageNum 20, a reply of 15 items is appended and turns
		// auto-loading off. A reply of 20 keeps it on. An empty reply appends nothing and turns it
		// off.
		if (mPage != 1) {

			if (dynamicEntities == null || dynamicEntities.size() == 0) {

				mRecyclerView.setLoadMoreSwitch(false);

			} else {

				if (dynamicEntities.size() < mPageNum) {
					mRecyclerView.setLoadMoreSwitch(false);

				} else {
					mRecyclerView.setLoadMoreSwitch(true);

				}

				mDynamicEntities.addAll(dynamicEntities);
			}
		} else {

			// Page one replaces everything: both the fragment's list and the adapter's own data
			// are cleared before the new items are added.
			mDynamicEntities.clear();
			mAdapter.clearData();

			if (dynamicEntities == null || dynamicEntities.size() == 0) {

				mRecyclerView.setLoadMoreSwitch(false);

				mNoDataView.setVisibility(View.VISIBLE);

			} else {

				if (dynamicEntities.size() < mPageNum) {
					mRecyclerView.setLoadMoreSwitch(false);
				} else {
					mRecyclerView.setLoadMoreSwitch(true);
				}

				mDynamicEntities.addAll(dynamicEntities);
				mNoDataView.setVisibility(View.GONE);
			}
		}

		mAdapter.notifyDataSetChanged();

		restoreStatus();
	}

	/***
	 * 恢复加载状态的方法
	 */
	public void restoreStatus() {
		mLoadFinishCallBack.loadFinish(null);
		if (mSwipeRefreshLayout.isRefreshing()) {
			mSwipeRefreshLayout.setRefreshing(false);

		}
		dismissProgressDialog();
	}

	/***
	 * 第一次加载数据的方法
	 */
	public void loadFirst() {
		mPage = 1;
		getExerciseListData();

	}

	/***
	 * 加载下一页数据的方法
	 */
	public void loadNextPage() {
		mPage++;
		getExerciseListData();
	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.dynamic_head_add_dynamic_layout:
			Intent intent = new Intent(getActivity(), AddDynamicActivity.class);
			startActivity(intent);

			break;
		case R.id.net_error_refresh_button:
			loadFirst();
			break;

		default:
			break;
		}
	}

	@Override
	public void onChanged(boolean isHidden) {
		if (!isHidden) {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mAdapter.shutDownThread();
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		MyLogUtil.getInstance("danmudebug").print("----------onActivityResult is use----------");
		switch (requestCode) {
		case 4001:
			if (resultCode == 4002) {
				DanmuEntity danmuEntity = data.getParcelableExtra("danmuentity");
				int position = data.getIntExtra("position", -1);
				int index = data.getIntExtra("index", -1);
				mAdapter.refreshDanmuByPOsitionAndIndex(position, index, danmuEntity);
			}

			break;

		}

	}

	/**
	 * 这里是展示分享View的方法
	 * 
	 * @param v
	 * @param dynamicEntity
	 */
	public void showSharedPopwindow(View v, final DynamicEntity dynamicEntity) {
		final List<String> displayImages = GetImgUrlUtil.getImageUrlFromString(dynamicEntity.getPics());
		View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.popwindow_share_layout, null, false);
		// Full width and half the screen height. For example, a 1920-pixel screen gives a
		// 960-pixel popup.
		final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, (ScreenUtils.getScreenHeight(getActivity())) / 2);

		TextView remindText = (TextView) contentView.findViewById(R.id.share_reminder_text);
		remindText.setText("分享至朋友圈和微信好友！");
		ImageView shareWechat = (ImageView) contentView.findViewById(R.id.share_wechat_logo);
		ImageView shareWechatMoments = (ImageView) contentView.findViewById(R.id.share_wechat_monents_logo);
		shareWechat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyLogUtil.getInstance("sharedebug").print("------dynamicEntity------" + String.valueOf(dynamicEntity));
				Platform wx = ShareSDK.getPlatform(Wechat.NAME);
				Wechat.ShareParams wxsp = new Wechat.ShareParams();
				wx.setPlatformActionListener(DynamicFragment.this); // 设置分享事件回调
				wxsp.setTitle(MyApplication.userInfo.getNickname() + "在聚咖发布了一个动态");
				wxsp.setText(dynamicEntity.getNews_desc());
				// Only the first picture is shared. A relative path without "http" gets a host
				// prefix, and with no pictures the image URL is null.
				String imgUrl = displayImages.isEmpty() ? null : displayImages.get(0);
				if (imgUrl != null && !imgUrl.contains("http")) {
					imgUrl = "http://img.example/" + imgUrl;
				}
				wxsp.setImageUrl(imgUrl);
				MyLogUtil.getInstance("sharedebug").print("------imgUrl------" + imgUrl);
				wxsp.setUrl("http://www.share.example/party/dynamic/" + dynamicEntity.getNews_id());
				wxsp.setShareType(4);
				wx.share(wxsp);
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		});

		// Same parameters as the friends target, sent to the Moments platform.
		shareWechatMoments.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Platform wxCircle = ShareSDK.getPlatform(WechatMoments.NAME);
				WechatMoments.ShareParams wxciclesp = new WechatMoments.ShareParams();
				wxCircle.setPlatformActionListener(DynamicFragment.this);
				wxciclesp.setTitle(MyApplication.userInfo.getNickname() + "在聚咖发布了一个动态");
				wxciclesp.setText(dynamicEntity.getNews_desc());
				String imgUrl = displayImages.isEmpty() ? null : displayImages.get(0);
				if (imgUrl != null && !imgUrl.contains("http")) {
					imgUrl = "http://img.example/" + imgUrl;
				}
				wxciclesp.setImageUrl(imgUrl);
				wxciclesp.setUrl("http://www.share.example/party/dynamic/" + dynamicEntity.getNews_id());
				wxciclesp.setShareType(4);
				wxCircle.share(wxciclesp);
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}

			}
		});

		// Undoes the window dimming applied when the popup opens, however the popup is closed.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
				params.alpha = 1f;
				getActivity().getWindow().setAttributes(params);

			}
		});
		popupWindow.setOutsideTouchable(true);
		// A transparent background drawable, together with outside-touchable and focusable, lets a
		// tap outside or the back key close the popup.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setFocusable(true);
		popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		// Dims the activity window to half opacity while the popup is open.
		WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
		params.alpha = 0.5f;
		getActivity().getWindow().setAttributes(params);
	}

	@Override
	public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
		MyLogUtil.getInstance("sharedebug").print("----------onComplete------hashMap----" + hashMap);
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				showToast("动态分享成功!");

			}
		});

	}

	@Override
	public void onError(Platform platform, int i, Throwable throwable) {
		MyLogUtil.getInstance("sharedebug").print("----------onError----------" + platform + "----throwable-----" + throwable);
		String errMsg = throwable.getClass().getSimpleName();

		if ("WechatClientNotExistException".equals(errMsg) || "WechatTimelineNotSupportedException".equals(errMsg) || "WechatFavoriteNotSupportedException".equals(errMsg)) {
			MyLogUtil.getInstance("WeChatLogindebug").print("---onError()---WechatClientNotExistException is happen-------");
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					showToast("您还没有安装微信客户端，无法使用微信分享和朋友圈分享功能");
				}
			});

		}

	}

	@Override
	public void onCancel(Platform platform, int i) {
		MyLogUtil.getInstance("sharedebug").print("----------onCancel----------" + platform);

	}
}
