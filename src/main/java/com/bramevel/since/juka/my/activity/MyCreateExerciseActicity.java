/*
 * Shows a paged list of the exercises the current user created, with pull-to-refresh, automatic
 * load-more, per-item delete and a reload whenever a refresh broadcast arrives. mPage and mPageNum
 * drive each list request, and replies reach handleReturnMessage through mHandler. parseResult and
 * parseMembersData fill mExerciseEntities and mUserSpareArray in place. Both collections are
 * shared by reference with MyCreateExerciseAdapter, so changing them and then calling
 * notifyDataSetChanged updates the view. restoreStatus ends the spinners after each list reply.
 * The receiver is registered in dealLogicBeforeInitView and unregistered in onDestroy.
 */
package com.bramevel.since.juka.my.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bramevel.since.juka.R;
import com.bramevel.since.juka.application.MyApplication;
import com.bramevel.since.juka.framwork.activity.InsideHandlerBaseActivity;
import com.bramevel.since.juka.framwork.config.HttpResponseConfig;
import com.bramevel.since.juka.home.callback.LoadFinishCallBack;
import com.bramevel.since.juka.home.entity.ExerciseEntity;
import com.bramevel.since.juka.my.adapter.MyCreateExerciseAdapter;
import com.bramevel.since.juka.my.entity.JoinedUserInfo;
import com.bramevel.since.juka.my.request.MyRequest;
import com.bramevel.since.juka.utils.JsonUtil;
import com.bramevel.since.juka.utils.MyLogUtil;
import com.bramevel.since.juka.utils.SaveUserInfoUtil;
import com.bramevel.since.juka.view.AutoLoadRecyclerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCreateExerciseActicity extends InsideHandlerBaseActivity {

	@ViewInject(R.id.head_title)
	private TextView mTitle;

	@ViewInject(R.id.head_back_layout)
	private RelativeLayout mBackLayout;

	@ViewInject(R.id.recycler_view)
	private AutoLoadRecyclerView mRecyclerView;

	@ViewInject(R.id.swipeRefreshLayout)
	private SwipeRefreshLayout mSwipeRefreshLayout;

	@ViewInject(R.id.tv_nodata)
	private RelativeLayout mNodata;

	/**
	 * 当前页
	 */
	private int mPage;

	/**
	 * 默认每页显示 数量
	 */
	private int mPageNum;

	private MyCreateExerciseAdapter mAdapter;

	private LoadFinishCallBack mLoadFinishCallBack;

	/**
	 * Never replaced, only cleared or added to, because the adapter holds this same instance.
	 */
	private ArrayList<ExerciseEntity> mExerciseEntities = new ArrayList<ExerciseEntity>();

	/**
	 * Maps a game id, taken from the keys of the "members" JSON, to the users who joined that
	 * game. Entries are removed when their exercise is deleted.
	 */
	private SparseArray<ArrayList<JoinedUserInfo>> mUserSpareArray = new SparseArray<ArrayList<JoinedUserInfo>>();

	/**
	 * Passed both to the list requests and to the adapter, so replies from either path arrive in
	 * handleReturnMessage.
	 */
	private final MyHandler<MyCreateExerciseActicity> mHandler = new MyHandler<MyCreateExerciseActicity>(
			this);

	@Override
	public void handleReturnMessage(Message msg) {

		// arg1 tells list replies and delete replies apart.
		switch (msg.arg1) {
		// created exercise list request
		case MyRequest.GET_MY_CREATED_EXERICSE_LIST_ARG1:

			String result = (String) msg.obj;

			MyLogUtil.getInstance("mycreateexercisedebug").print("----------result---------"
							+ result);
			// A failed next page is asked for again by the next load-more.
			if (msg.what != HttpResponseConfig.CONNET_SUCCESS && mPage > 1) {
				// For example, a failed request for page 3 sets mPage back to 2, so the next
				// loadNextPage asks for 3 again. Page 1 is never lowered.
				mPage--;
			}

			switch (msg.what) {
			case HttpResponseConfig.CONNET_SUCCESS:

				parseResult(result);

				break;

			case HttpResponseConfig.CONNET_ERROR:

				restoreStatus();
				showToast(JsonUtil.getErrorMessage(result));

				break;

			// Network and server failures get the same generic toast and the same reset of the
			// loading state.
			case HttpResponseConfig.NETWORK_ERROR:
			case HttpResponseConfig.SERVER_ERROR:
				restoreStatus();
				showToast("网络异常，请稍候重试！");

				break;
			default:
				break;
			}
			break;

		// delete exercise request, arg2 holds the list position
		case MyRequest.DELETE_EXERCISE:

			String deleteResult = (String) msg.obj;
			int position = msg.arg2;

			MyLogUtil.getInstance("deletedebug").print("----------deleteResult---------"
							+ deleteResult);

			switch (msg.what) {
			case HttpResponseConfig.CONNET_SUCCESS:

				// The delete reply body is not inspected; any success outcome removes the item
				// locally.
				parseDeleteResult(deleteResult, position);
				dismissProgressDialog();

				break;

			case HttpResponseConfig.CONNET_ERROR:

				dismissProgressDialog();
				showToast(JsonUtil.getErrorMessage(deleteResult));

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
	 * Looks up the entity before removing it so its game id can still be used to drop the joined
	 * users. position must be a valid current index in mExerciseEntities, or get throws
	 * IndexOutOfBoundsException.
	 */
	public void parseDeleteResult(String result, int position) {

		ExerciseEntity exerciseEntity = mExerciseEntities.get(position);

		mUserSpareArray.remove(exerciseEntity.getGame_id());
		mExerciseEntities.remove(position);
		mAdapter.notifyDataSetChanged();
		showToast("活动删除成功！");

	}

	/**
	 * Reads data.games for the exercise page and data.members for the joined users. If either data
	 * or games is missing or empty, page 1 clears everything and shows the no-data view, a later
	 * page shows a last-page toast, and in both cases load-more is turned off.
	 */
	public void parseResult(String result) {

		String data = JsonUtil.getKeyFindJsonStr(result, "data");
		String exerciseString = JsonUtil.getKeyFindJsonStr(data, "games");

		if ((TextUtils.isEmpty(data)) || (TextUtils.isEmpty(exerciseString))) {

			if (mPage == 1) {
				mExerciseEntities.clear();
				mUserSpareArray.clear();
				mNodata.setVisibility(View.VISIBLE);
				mAdapter.notifyDataSetChanged();
			} else {
				showToast("已经是最后一页！");
			}

			mRecyclerView.setLoadMoreSwitch(false);
			restoreStatus();
			return;
		}

		mNodata.setVisibility(View.GONE);
		ArrayList<ExerciseEntity> exerciseEntities = JsonUtil.toArrayList(exerciseString,
				new TypeToken<List<ExerciseEntity>>() {
				});

		// A later page is appended. A page shorter than mPageNum is the last one. For example,
		// with mPageNum 20, 13 items turn load-more off, while 20 items leave it on; the next
		// request may then come back empty and be handled by the branch above.
		if (mPage != 1) {

			if (exerciseEntities != null && exerciseEntities.size() != 0) {

				if (exerciseEntities.size() < mPageNum) {
					mRecyclerView.setLoadMoreSwitch(false);
				} else {
					mRecyclerView.setLoadMoreSwitch(true);
				}

				mExerciseEntities.addAll(exerciseEntities);
				// Members are parsed after the games are appended, and their entries are merged
				// into the existing map.
				parseMembersData(data);

			} else {
				mRecyclerView.setLoadMoreSwitch(false);
			}

		} else {

			// Page 1 replaces the whole list and member map instead of appending.
			mExerciseEntities.clear();
			mUserSpareArray.clear();

			if (exerciseEntities != null && exerciseEntities.size() != 0) {

				if (exerciseEntities.size() < mPageNum) {
					mRecyclerView.setLoadMoreSwitch(false);
				} else {
					mRecyclerView.setLoadMoreSwitch(true);
				}
				mExerciseEntities.addAll(exerciseEntities);
				parseMembersData(data);
				mNodata.setVisibility(View.GONE);

			} else {
				mRecyclerView.setLoadMoreSwitch(false);
				mNodata.setVisibility(View.VISIBLE);
			}
		}

		mAdapter.notifyDataSetChanged();
		restoreStatus();

	}

	/**
	 * Expects "members" to be a JSON array of objects, each object mapping game-id strings to
	 * arrays of joined users. Malformed JSON is logged and leaves the entries added so far. A
	 * non-numeric key throws NumberFormatException from Integer.parseInt, which is not caught
	 * here.
	 */
	public void parseMembersData(String data) {
		String memberString = JsonUtil.getKeyFindJsonStr(data, "members");

		MyLogUtil.getInstance("mycreateexercisedebug").print("----------memberString---------"
						+ memberString);

		try {
			JSONArray jsonArray = new JSONArray(memberString);

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				Iterator<String> iterator = jsonObject.keys();
				while (iterator.hasNext()) {
					String key = iterator.next();

					String key_value = jsonObject.getString(key);

					// SparseArray.append is fast for increasing keys and otherwise behaves like
					// put, so a repeated game id replaces its earlier list.
					mUserSpareArray.append(Integer.parseInt(key), JsonUtil
							.toArrayList(key_value,
									new TypeToken<List<JoinedUserInfo>>() {
									}));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setFullScreen() {

	}

	@Override
	public void setContentLayout() {

		setContentView(R.layout.activity_my_create_exercise_layout);

	}

	private ReFreshReceiver mReceiver;

	@Override
	public void dealLogicBeforeInitView(Bundle savedInstanceState) {

		ViewUtils.inject(this);

		// Registered before the views exist; onReceive only calls loadFirst, which sends a
		// request.
		mReceiver = new ReFreshReceiver();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction("com.bramevel.since.my.activity.exercise.list.refresh.receiver");

		registerReceiver(mReceiver, intentFilter);
	}

	@Override
	public void initView() {

		mTitle.setText("我发布的活动");
		mBackLayout.setOnClickListener(this);

		// The list starts on page 1 with 20 items per page. Both values go into each request and
		// into the last-page test in parseResult.
		mPage = 1;
		mPageNum = 20;
		mRecyclerView.setHasFixedSize(false);
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		// The recycler view itself receives loadFinish, which ends its load-more state.
		mLoadFinishCallBack = mRecyclerView;
		mRecyclerView
				.setLoadMoreListener(new AutoLoadRecyclerView.onLoadMoreListener() {

					@Override
					public void loadMore() {
						// Load-more always goes through loadNextPage so that mPage is advanced and
						// rolled back consistently.
						loadNextPage();
					}
				});

		mSwipeRefreshLayout.setColorSchemeResources(
				R.color.my_holo_blue_bright, R.color.my_holo_green_light,
				R.color.my_holo_orange_light, R.color.my_holo_red_light);

		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadFirst();
			}
		});

		mRecyclerView
				.setLayoutManager(new LinearLayoutManager(
						MyCreateExerciseActicity.this));

	}

	@Override
	public void dealLogicAfterInitView() {

		mRecyclerView.setOnPauseListenerParams(mImageLoader, false, false);

		// The adapter receives the live list and map, not copies, which is why the parse methods
		// mutate them in place.
		mAdapter = new MyCreateExerciseAdapter(mHandler, this, mImageLoader,
				mExerciseEntities, mUserSpareArray);
		mRecyclerView.setAdapter(mAdapter);

		// The first request is sent before the dialog is shown; every list reply closes the dialog
		// again through restoreStatus.
		loadFirst();
		showProgressDialog();

	}

	public void getExerciseListData() {

		// The uid is read right below, so the user info is restored from storage if the
		// application lost it.
		if (MyApplication.userInfo == null) {
			SaveUserInfoUtil.restoreApplicationInfo(this);
		}

		MyRequest.getMyCreatedExerciseList(mHandler,
				MyApplication.userInfo.getUid(), mPage, mPageNum,
				MyApplication.verify);

	}

	public void restoreStatus() {
		dismissProgressDialog();
		// Runs after every page-1 or later-page reply, failed ones included. It ends the recycler's
		// load state and the swipe spinner.
		mLoadFinishCallBack.loadFinish(null);
		// Checked so that a load-more or broadcast reload does not touch a spinner that is not
		// showing.
		if (mSwipeRefreshLayout.isRefreshing()) {
			mSwipeRefreshLayout.setRefreshing(false);
		}
	}

	/**
	 * Resetting to page 1 makes parseResult replace the list instead of appending to it.
	 */
	public void loadFirst() {
		mPage = 1;
		getExerciseListData();
	}

	public void loadNextPage() {
		// The page is advanced before the request and rolled back if the request fails.
		mPage++;
		getExerciseListData();
	}

	@Override
	public void onClickEvent(View view) {

		switch (view.getId()) {
		case R.id.head_back_layout:
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Pairs with the registerReceiver call in dealLogicBeforeInitView.
		unregisterReceiver(mReceiver);
	}

	/**
	 * Listens for the refresh action registered in dealLogicBeforeInitView and reloads from page 1
	 * whenever it arrives.
	 */
	public class ReFreshReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			loadFirst();

			Log.i("ReFreshReceiver", "--my create exercise list refresh is finish!--");
		}

	}

}
