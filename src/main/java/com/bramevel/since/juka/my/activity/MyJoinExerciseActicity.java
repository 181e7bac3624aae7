/*
 * Shows the signed-in user's joined activities as a paged list. Pull-to-refresh reloads page one,
 * and the list's load-more trigger fetches the next page. Both paths set mPage and call
 * getExerciseListData, which sends a request whose reply comes back through mHandler into
 * handleReturnMessage. On success, parseResult either replaces or appends to mExerciseEntities and
 * notifies the adapter. The success, error and failure branches call restoreStatus to clear the
 * loading indicators.
 */
package com.bramevel.since.juka.my.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bramevel.since.juka.R;
import com.bramevel.since.juka.application.MyApplication;
import com.bramevel.since.juka.exercise.request.ExerciseRequest;
import com.bramevel.since.juka.framwork.activity.InsideHandlerBaseActivity;
import com.bramevel.since.juka.framwork.config.HttpResponseConfig;
import com.bramevel.since.juka.home.callback.LoadFinishCallBack;
import com.bramevel.since.juka.home.entity.ExerciseEntity;
import com.bramevel.since.juka.my.adapter.MyJoinedExerciseAdapter;
import com.bramevel.since.juka.my.request.MyRequest;
import com.bramevel.since.juka.utils.JsonUtil;
import com.bramevel.since.juka.utils.MyLogUtil;
import com.bramevel.since.juka.utils.SaveUserInfoUtil;
import com.bramevel.since.juka.view.AutoLoadRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Function : 我的个人中心下的我的活动界面
 */
public class MyJoinExerciseActicity extends InsideHandlerBaseActivity {
	@ViewInject(R.id.head_back_layout)
	private RelativeLayout mBackLayout;											// 返回按钮
	@ViewInject(R.id.head_title)
	private TextView mTitle;													// 标题
	@ViewInject(R.id.tv_nodata)
	private RelativeLayout mNodata;												// 暂时无数据显示字样
	@ViewInject(R.id.recycler_view)
	private AutoLoadRecyclerView mRecyclerView;                                 // 基于RecyclerView的ListView
	@ViewInject(R.id.swipeRefreshLayout)
	private SwipeRefreshLayout mSwipeRefreshLayout;                             // 下拉刷新
	/**
	 * Holds the recycler view itself, assigned in initView; restoreStatus calls loadFinish on it
	 * to end the recycler's load-more state.
	 */
	private LoadFinishCallBack mLoadFinishCallBack;                             // 加载完成回调
	
	private MyJoinedExerciseAdapter mAdapter;                                   // 适配器
	/**
	 * The list mAdapter is built with in dealLogicAfterInitView. parseResult only clears and
	 * appends to it, never reassigns it, then calls notifyDataSetChanged.
	 */
	private List<ExerciseEntity> mExerciseEntities = new ArrayList<ExerciseEntity>();      // 活动list
	/**
	 * Despite its comment, this is used as the page size: 20 from initView, sent with each
	 * request, and compared with the number of items returned.
	 */
	private int mPageNum;                                            			// 每页的个数
	/**
	 * A 1-based page index. loadFirst resets it to 1, loadNextPage raises it before requesting,
	 * and handleReturnMessage lowers it again when a later page fails.
	 */
	private int mPage;								                            // 页码
	// 创建当前Activity的主线程Handler对象
    public final MyHandler<MyJoinExerciseActicity> mHandler = new MyHandler<>(this);
    
	@Override
	public void setFullScreen() {
	}

	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_my_create_exercise_layout);
	}

	@Override
	public void handleReturnMessage(Message msg) {
		// The outer switch on arg1 picks which request the reply belongs to (115 for the
		// joined-activity list, 20 for sharing). The inner switch on what is the outcome: 200
		// success, 400 error with a message body, 500 network failure, 401 no network.
		switch (msg.arg1) {
			case MyRequest.GET_MY_JOINED_EXERICSE_LIST_ARG1:                               // 获取我参加的活动
				String result = (String) msg.obj;
				MyLogUtil.getInstance("myjoinexercisedebug").print("----------result---------"+result);
				// A failed next page is asked for again by the next load-more.
				if (msg.what != HttpResponseConfig.CONNET_SUCCESS && mPage > 1) {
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
					case HttpResponseConfig.NETWORK_ERROR:
					case HttpResponseConfig.SERVER_ERROR:
						restoreStatus();
						showToast("网络异常，请稍候重试！");
						break;
					default:
						break;
				}
			break;
			case ExerciseRequest.SHARE_WECHAT:															// 分享结果
				String shareResult = (String) msg.obj;
				MyLogUtil.getInstance("sharedebug").print("----------shareResult---------"+shareResult);
				switch (msg.what) {
					case HttpResponseConfig.CONNET_SUCCESS:
						showToast("分享成功！");
						// The share branches only dismiss the dialog and show a toast; they leave
						// the list and its loading state alone.
						dismissProgressDialog();
						
						break;
					case HttpResponseConfig.CONNET_ERROR:
						showToast(JsonUtil.getErrorMessage(shareResult));
						dismissProgressDialog();
						break;
					case HttpResponseConfig.SERVER_ERROR:
						dismissProgressDialog();
						showToast("网络异常，请稍候重试！");
						break;
				}
				break;
		}
	}
	
	/**
	 * 返回的结果
	 */
	public void parseResult(String result){
		// Pulls out "data", then "games" inside it. If either is empty, the else branch runs and
		// the reply is treated as having no items.
		String data = JsonUtil.getKeyFindJsonStr(result, "data");
		String exerciseString = JsonUtil.getKeyFindJsonStr(data, "games");
		if (!TextUtils.isEmpty(data) && !TextUtils.isEmpty(exerciseString)) {
			mNodata.setVisibility(View.GONE);
			List<ExerciseEntity> exerciseEntities = JsonUtil.toList(exerciseString, new TypeToken<List<ExerciseEntity>>(){});
			// Pages after the first add to what is shown. Page 1 clears the list first, so a
			// refresh replaces all items.
			if (mPage != 1) {
				if (exerciseEntities == null || exerciseEntities.size() == 0) {
					mRecyclerView.setLoadMoreSwitch(false);
				}else {
					// With mPageNum 20, a page of 13 items turns load-more off and a full page of
					// 20 leaves it on. If the last page is exactly full, the next request returns
					// nothing and turns it off there.
					if (exerciseEntities.size() < mPageNum) {// 加载完最后一页，不能加载更多
						mRecyclerView.setLoadMoreSwitch(false);
					}else {
						mRecyclerView.setLoadMoreSwitch(true);
					}
					mExerciseEntities.addAll(exerciseEntities);
				}
			}else {
				mExerciseEntities.clear();
				if (exerciseEntities == null || exerciseEntities.size() == 0) {
					mRecyclerView.setLoadMoreSwitch(false);
					mNodata.setVisibility(View.VISIBLE);
				}else {
					if (exerciseEntities.size() < mPageNum) {// 加载完最后一页，不能加载更多
						mRecyclerView.setLoadMoreSwitch(false);
					}else {
						mRecyclerView.setLoadMoreSwitch(true);
					}
					mExerciseEntities.addAll(exerciseEntities);
					mNodata.setVisibility(View.GONE);
				}
			}
			mAdapter.notifyDataSetChanged();
			restoreStatus();
		}else {
			// On page 1 with no games, the list is emptied and the no-data view is shown. On a
			// later page the shown items stay and a toast reports the last page.
			if (mPage == 1) {
				mExerciseEntities.clear();
				mNodata.setVisibility(View.VISIBLE);
				mAdapter.notifyDataSetChanged();
			}else {
				showToast("已经是最后一页！");
			}
			mRecyclerView.setLoadMoreSwitch(false);
			restoreStatus();
		}
	}

	@Override
	public void dealLogicBeforeInitView(Bundle savedInstanceState) {
		// Fills the @ViewInject fields. This must happen before initView, which dereferences them.
		ViewUtils.inject(this);
	}

	@Override
	public void initView() {
		mTitle.setText("我参加的活动");
		mBackLayout.setOnClickListener(this);
		// mPage and mPageNum are set here and dealLogicAfterInitView calls loadFirst, so the first
		// request must follow this method.
		mPage = 1;
		mPageNum = 20;
		mRecyclerView.setHasFixedSize(false);
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		mLoadFinishCallBack = mRecyclerView;
		mRecyclerView.setLoadMoreListener(new AutoLoadRecyclerView.onLoadMoreListener() {
			
			@Override
			public void loadMore() {
				loadNextPage();
			}
		});
		mSwipeRefreshLayout.setColorSchemeResources(R.color.my_holo_blue_bright, 
                R.color.my_holo_green_light, R.color.my_holo_orange_light, 
                R.color.my_holo_red_light);   // 设置顺时针进度的颜色变化  
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {  
            @Override  
            public void onRefresh() { 
            	loadFirst();
            }
        });
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
	}

	@Override
	public void dealLogicAfterInitView() {
		mRecyclerView.setOnPauseListenerParams(mImageLoader, false, false);
		// The adapter is created here, after initView. parseResult must not run before this point,
		// since it calls mAdapter.notifyDataSetChanged.
		mAdapter = new MyJoinedExerciseAdapter(this, mImageLoader, mExerciseEntities);
		mRecyclerView.setAdapter(mAdapter);
		loadFirst();
		showProgressDialog();
	}
	
	/**
	 * 获取我参加的活动数据
	 */
	public void getExerciseListData(){
		// Reloads the saved user into MyApplication when the static copy is empty, because the
		// request needs the uid.
		if (MyApplication.userInfo == null) {
			SaveUserInfoUtil.restoreApplicationInfo(this);
		}
		MyRequest.getMyJoinedExerciseList(mHandler, MyApplication.userInfo.getUid(), mPage, mPageNum, MyApplication.verify);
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
	
    /**
     * Ends all three loading states: the progress dialog, the recycler's load-more footer and the
     * swipe spinner.
     */
    public void restoreStatus() {  
        dismissProgressDialog();  
        mLoadFinishCallBack.loadFinish(null);  
        if(mSwipeRefreshLayout.isRefreshing()) {  
        	mSwipeRefreshLayout.setRefreshing(false);  
        }  
    }
    
    /**
     * 加载第一页
     */
    public void loadFirst(){
    	mPage = 1;
		getExerciseListData();
    }
    
    /**
     * 加载下一页的数据
     */
    public void loadNextPage(){
    	mPage++;
    	getExerciseListData();
    }
}
