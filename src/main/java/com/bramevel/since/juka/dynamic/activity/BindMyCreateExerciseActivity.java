/*
 * Shows the user's related exercises as a paged pull-to-refresh list with single selection and
 * returns the chosen one to the caller. An optional exerciseEntity passed in the intent is
 * preselected by matching game_id once its page has loaded. Each refresh or load sends
 * DynamicRequest.getMyRelatedExerciseList with mPage and mCount. The reply comes back through
 * mHandler to handleReturnMessage, which passes a success to parseResult to replace or extend
 * mExerciseEntities. The confirm button reads the adapter's selection map and returns that entity
 * with result code 1002.
 */
package com.bramevel.since.juka.dynamic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bramevel.since.juka.R;
import com.bramevel.since.juka.application.MyApplication;
import com.bramevel.since.juka.dynamic.adapter.DynamicCreateExerciseListAdapter;
import com.bramevel.since.juka.dynamic.request.DynamicRequest;
import com.bramevel.since.juka.framwork.activity.InsideHandlerBaseActivity;
import com.bramevel.since.juka.framwork.config.HttpResponseConfig;
import com.bramevel.since.juka.home.entity.ExerciseEntity;
import com.bramevel.since.juka.utils.JsonUtil;
import com.bramevel.since.juka.utils.MyLogUtil;
import com.bramevel.since.juka.utils.SaveUserInfoUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

/**
 * 设置关联活动
 */
public class BindMyCreateExerciseActivity extends InsideHandlerBaseActivity {

	@ViewInject(R.id.head_back_layout)
	private RelativeLayout mBack;
	@ViewInject(R.id.head_title)
	private TextView mTitle;
	@ViewInject(R.id.head_sure_layout)
	private RelativeLayout mSureLayout;
	@ViewInject(R.id.head_sure_text)
	private TextView mSureText;
	@ViewInject(R.id.dynamic_my_create_exercise_listview)
	private PullToRefreshListView mListview;
	@ViewInject(R.id.tv_net_error)
	private RelativeLayout mNetError;
	@ViewInject(R.id.net_error_refresh_button)
	private Button mNetErrorRefreshButton;
	@ViewInject(R.id.tv_nodata)
	private RelativeLayout mNodata;

	/**
	 * Reply handler for this activity; its messages reach handleReturnMessage.
	 */
	private final MyHandler<BindMyCreateExerciseActivity> mHandler = new MyHandler<BindMyCreateExerciseActivity>(this);

	private DynamicCreateExerciseListAdapter mAdapter;
	/**
	 * This list is handed to the adapter in initView; parseResult changes it and then calls
	 * notifyDataSetChanged.
	 */
	private ArrayList<ExerciseEntity> mExerciseEntities = new ArrayList<ExerciseEntity>();
	/**
	 * mPage starts at 1. mCount is the page size sent with each request and also the threshold
	 * that decides whether more pages exist.
	 */
	private int mPage;
	private int mCount;
	private boolean mIsHaveMoreData;
	private ExerciseEntity mExerciseEntity;
	/**
	 * Position of the preselected exercise in mExerciseEntities; it is -1 until that exercise is
	 * found.
	 */
	private int index;

	@Override
	public void handleReturnMessage(Message msg) {
		switch (msg.arg1) {
		case DynamicRequest.GET_MY_RELATED_EXERCISE_LIST_ARG1: {
			String result = (String) msg.obj;
			MyLogUtil.getInstance("dynamicdebug").print("----------result---------" + result);
			// A failed request rolls back the page number that load advanced, so the next pull-up
			// asks for the same page again. For example, a failed page 3 resets mPage to 2, and
			// the next load requests page 3.
			if (msg.what != HttpResponseConfig.CONNET_SUCCESS && mPage > 1) { mPage--; }
			switch (msg.what) {
			case HttpResponseConfig.CONNET_SUCCESS:
				parseResult(result);
				dismissProgressDialog();
				break;
			case HttpResponseConfig.CONNET_ERROR:
				// Failure closes the pull indicator and the progress dialog, then shows the retry
				// view in place of the no-data view.
				restoreStatus();
				mNodata.setVisibility(View.GONE);
				mNetError.setVisibility(View.VISIBLE);
				showToast(JsonUtil.getErrorMessage(result));
				break;
			case HttpResponseConfig.NETWORK_ERROR:
			case HttpResponseConfig.SERVER_ERROR:
				restoreStatus();
				mNodata.setVisibility(View.GONE);
				mNetError.setVisibility(View.VISIBLE);
				showToast("网络异常，请稍候重试！");
				break;
			}
		}
			break;
		}
	}

	public void parseResult(String result) {
		String data = JsonUtil.getKeyFindJsonStr(result, "data");
		String exercisesdata = JsonUtil.getKeyFindJsonStr(data, "list");
		// Both the data object and its list must be non-empty; otherwise the else branch treats
		// the reply as having no results.
		if (!TextUtils.isEmpty(data) && !TextUtils.isEmpty(exercisesdata)) {
			mNodata.setVisibility(View.GONE);
			ArrayList<ExerciseEntity> exerciseEntities = JsonUtil.toArrayList(exercisesdata, new TypeToken<List<ExerciseEntity>>() {});
			// Later pages are appended, and a page shorter than mCount ends paging. With mCount
			// 20, a page of 20 keeps mIsHaveMoreData true and a page of 7 sets it false. An empty
			// later page only ends paging.
			if (mPage != 1) {
				if (exerciseEntities == null || exerciseEntities.size() == 0) {
					mIsHaveMoreData = false;
				}else{
					if(exerciseEntities.size() < mCount){
						mIsHaveMoreData = false;
					}else{
						mIsHaveMoreData = true;
					}
					mExerciseEntities.addAll(exerciseEntities);
				}
			} else {
				// Page 1 replaces the whole list, so a pull-down refresh drops earlier pages; an
				// empty first page shows the no-data view.
				mExerciseEntities.clear();
				if (exerciseEntities == null || exerciseEntities.size() == 0) {
					mIsHaveMoreData = false;
					mNodata.setVisibility(View.VISIBLE);
				}else{
					if(exerciseEntities.size() < mCount){
						mIsHaveMoreData = false;
					}else{
						mIsHaveMoreData = true;
					}
					mExerciseEntities.addAll(exerciseEntities);
					mNodata.setVisibility(View.GONE);
				}
			}
			// The whole list is searched after each page, so the preselected exercise is found
			// even when it arrives on a later page. If it is not found, index keeps its previous
			// value.
			if(mExerciseEntity != null){
				for(int i=0; i<mExerciseEntities.size(); i++){
					if(mExerciseEntities.get(i).getGame_id() == mExerciseEntity.getGame_id()){
						index = i;
						break;
					}
				}
			}
			// Once a row is checked (the preselection or the user's choice), later pages leave it.
			if(!mAdapter.getSelectedMap().containsValue(true)){
				mAdapter.setIndex(index);
			}
			mAdapter.notifyDataSetChanged();
			restoreStatus();
		} else {
			// When data or list is missing, page 1 empties the list and shows the no-data view,
			// while a later page shows a last-page toast; either way paging stops.
			if (mPage == 1) {
				mExerciseEntities.clear();
				mNodata.setVisibility(View.VISIBLE);
				mAdapter.notifyDataSetChanged();
			} else {
				showToast("已经是最后一页！");
			}
			mIsHaveMoreData = false;
			restoreStatus();
		}
	}

	@Override
	public void setFullScreen() {

	}

	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_bind_my_create_exercise_layout);
	}

	@Override
	public void dealLogicBeforeInitView(Bundle savedInstanceState) {
		ViewUtils.inject(this);
		Intent intent = getIntent();
		// When this extra is absent, mExerciseEntity stays null and index stays -1.
		mExerciseEntity = intent.getParcelableExtra("exerciseEntity");
		index = -1;
		mPage = 1;
		mCount = 20;
		mIsHaveMoreData = true;
		
		mTitle.setText("设置关联的活动");
		mSureText.setText("确定");
		mBack.setOnClickListener(this);
		mSureLayout.setVisibility(View.VISIBLE);
		mSureLayout.setOnClickListener(this);
		mNetErrorRefreshButton.setOnClickListener(this);
	}

	@Override
	public void initView() {
		// The adapter is created while index is still -1; the preselection is applied later
		// through setIndex in parseResult.
		mAdapter = new DynamicCreateExerciseListAdapter(this, mExerciseEntities, R.layout.activity_dynamic_create_exercise_list_item_single_selecte_layout, index);
		mListview.setAdapter(mAdapter);
		mListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refresh();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				load();
			}
		});
	}

	public void restoreStatus() {
		// Called after each handled reply, success or failure, so neither the pull indicator nor
		// the progress dialog is left showing.
		mListview.onRefreshComplete();
		dismissProgressDialog();
	}

	public void refresh() {
		// Pull-down and the retry button both restart at page 1.
		mPage = 1;
		getNetData();
	}

	public void load() {
		if (mIsHaveMoreData) {
			// The page number advances only when more than one exercise is already loaded;
			// otherwise the current page number is requested again.
			if(mExerciseEntities.size() > 1){
				mPage++;
			}
			getNetData();
		} else {
			// With no more data, no request is sent; after 1000 ms the pull-up indicator is closed
			// and a toast is shown.
			mListview.postDelayed(new Runnable() {

				@Override
				public void run() {
					mListview.onRefreshComplete();
					showToast("已经没有更多的数据了");
				}
			}, 1000);
		}
	}

	public void getNetData() {
		// User info is restored from saved storage if missing, since the request reads the uid
		// from it.
		if(MyApplication.userInfo == null){
			SaveUserInfoUtil.restoreApplicationInfo(this);
		}
		DynamicRequest.getMyRelatedExerciseList(mHandler, MyApplication.userInfo.getUid(), mPage, mCount, MyApplication.verify);
	}

	@Override
	public void dealLogicAfterInitView() {
		// For the initial load, the progress dialog is shown here and hidden by restoreStatus or
		// the success branch.
		showProgressDialog();
		refresh();
	}

	@Override
	public void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.head_back_layout:
			finish();
			break;
		case R.id.net_error_refresh_button:
			mNetError.setVisibility(View.GONE);
			refresh();
			break;
		case R.id.head_sure_layout:
			// Keys of the selection map are list positions stored as strings, and the first key
			// mapped to true is taken. For example, {"0"=false, "3"=true} gives index 3, which
			// selects mExerciseEntities.get(3).
			TreeMap<String, Boolean> map = mAdapter.getSelectedMap();
			MyLogUtil.getInstance("dynamic_bind_exercise_debug").print("---surebutton---map------" + map);
			int index = -1;
			Set<String> keys = map.keySet();
			for(String key : keys){
				if(map.get(key)){
					index = Integer.parseInt(key);
					break;
				}
			}
			MyLogUtil.getInstance("dynamic_bind_exercise_debug").print("---surebutton---index------" + index);
			// An index of -1 (nothing checked) or one past the end of the list shows a toast and
			// keeps the screen open.
			if(index >= 0 && index < mExerciseEntities.size()){
				ExerciseEntity exerciseEntity = mExerciseEntities.get(index);
				Intent intent = new Intent();
				intent.putExtra("exerciseEntity", exerciseEntity);
				// Result code 1002 carries the chosen entity under exerciseEntity, the same key
				// used to pass the preselection in.
				setResult(1002, intent);
				MyLogUtil.getInstance("dynamic_bind_exercise_debug").print("---surebutton---exerciseEntity------" + exerciseEntity);
				finish();
			}else{
				showToast("您还没有选择关联的活动");
			}
			break;

		default:
			break;
		}
	}

}
