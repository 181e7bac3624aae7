/*
 * Shows a paged list of exercise entries in a pull-to-refresh, auto-loading RecyclerView and
 * fetches one page of mPageNum entries at a time through HomeRequest. mPage decides how a reply is
 * used: page 1 replaces the shared entity list and member map, while higher pages append to them.
 * Both collections are created once and handed to the adapter by reference, so they are only
 * cleared or extended and then announced with notifyDataSetChanged. onCreateView must run before
 * onActivityCreated builds the adapter and starts the first load.
 */
package com.bramevel.since.juka.home.fragment;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bramevel.since.juka.R;
import com.bramevel.since.juka.application.MyApplication;
import com.bramevel.since.juka.framwork.activity.BaseFragment;
import com.bramevel.since.juka.framwork.config.HomeUrl;
import com.bramevel.since.juka.framwork.config.HttpResponseConfig;
import com.bramevel.since.juka.home.adapter.NewExerciseListAdapter;
import com.bramevel.since.juka.home.callback.LoadFinishCallBack;
import com.bramevel.since.juka.home.entity.ExerciseEntity;
import com.bramevel.since.juka.home.request.HomeRequest;
import com.bramevel.since.juka.login.entity.UserInfo;
import com.bramevel.since.juka.utils.JsonUtil;
import com.bramevel.since.juka.utils.SaveUserInfoUtil;
import com.bramevel.since.juka.view.AutoLoadRecyclerView;
import com.bramevel.since.juka.view.googleprogressbar.GoogleProgressBar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  所有活动
 */
public class AllFragment extends BaseFragment {

	private GoogleProgressBar mGoogleProgressBar;
	/**
	 * This is the same instance the adapter reads; replacing it instead of clearing it would leave
	 * the adapter showing the old list.
	 */
	private List<ExerciseEntity> mExerciseEntities;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private AutoLoadRecyclerView mRecyclerView;
	private NewExerciseListAdapter mAdapter;
	private LoadFinishCallBack mLoadFinishCallBack;
	private ImageLoader mImageLoader;
	/**
	 * Maps each integer key from the reply's members objects to its parsed UserInfo list, and is
	 * shared with the adapter like the entity list.
	 */
	private SparseArray<List<UserInfo>> mUserSpareArray;
	private View mView;

	/**
	 * The 1-based page last requested: 1 means refresh and anything higher means load more.
	 */
	private int mPage;
	/**
	 * The page size sent with each request; a page shorter than this means there are no further
	 * pages.
	 */
	private int mPageNum;
	
	private RelativeLayout mNoDataView;
	private RelativeLayout mNetErrorView;
	private Button mRetryButton;

	private final MyHandler<AllFragment> mHandler = new
			MyHandler<AllFragment>(this);

	public AllFragment() {

	mExerciseEntities = new ArrayList<ExerciseEntity>();
	mUserSpareArray = new SparseArray<List<UserInfo>>();

}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mPage = 1;
		this.mPageNum = 20;
		}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.new_home_child_fragment_nightclub,
				container, false);
		mRecyclerView = (AutoLoadRecyclerView) mView.findViewById
				(R.id.recycler_view);
		mSwipeRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.swipeRefreshLayout);
		mGoogleProgressBar = (GoogleProgressBar) mView.findViewById(R.id.google_progress);
		mNoDataView = (RelativeLayout) mView.findViewById(R.id.tv_nodata);
		mNetErrorView = (RelativeLayout) mView.findViewById(R.id.tv_net_error);
		mRetryButton = (Button) mView.findViewById(R.id.net_error_refresh_button);
		mRetryButton.setOnClickListener(this);

		mNoDataView.setVisibility(View.GONE);
		mNetErrorView.setVisibility(View.GONE);
		mRecyclerView.setHasFixedSize(false);
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		// The recycler view implements LoadFinishCallBack, so restoreStatus can signal it
		// directly.
		mLoadFinishCallBack = mRecyclerView;
		// Reaching the end of the list requests page mPage + 1.
		mRecyclerView.setLoadMoreListener(new AutoLoadRecyclerView
			   .onLoadMoreListener() {
			@Override
			public void loadMore() {
				loadNextPage();
			}
		});
		mSwipeRefreshLayout.setColorSchemeResources(R.color.my_holo_blue_bright, R.color.my_holo_green_light,
				R.color.my_holo_orange_light, R.color.my_holo_red_light);
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout
			   .OnRefreshListener() {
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
		mAdapter = new NewExerciseListAdapter(getActivity(), mImageLoader,
				mExerciseEntities,
				mUserSpareArray);
		mRecyclerView.setAdapter(mAdapter);
		// Loading starts here and not in onCreateView because parseResult calls
		// mAdapter.notifyDataSetChanged, and the adapter only exists from the line above.
		loadFirst();
 		}

	public void getExerciseListData() {
		  // Saved user info is reloaded when the in-memory copy is null, because the request below
		  // reads its uid.
		  if(MyApplication.userInfo == null){
          	SaveUserInfoUtil.restoreApplicationInfo(getActivity());
          }
		  HomeRequest.getExerciseList(mHandler, MyApplication.userInfo.getUid(),
		   HomeUrl.ERERCISE_TYPE_ALL, MyApplication.mCity.getCode(), mPage, mPageNum,
		   MyApplication.verify);
		}

	@Override
	public void handleReturnMessage (Message msg){
		String result = (String) msg.obj;
		// Example: page 2 is shown, a scroll sets mPage to 3 and that request fails, so mPage
		// drops back to 2 and the next scroll asks for page 3 again. Page 1 is never decremented.
		if (msg.what != HttpResponseConfig.CONNET_SUCCESS && mPage > 1) mPage--;//加载更多失败时页码回退，下次重新加载这一页
		switch (msg.what) {
		 case HttpResponseConfig.CONNET_SUCCESS:
		 parseResult(result);
		 break;
		 // The server reported an error, so the list shown stays as it was and the message from
		 // the body is toasted.
		 case HttpResponseConfig.CONNET_ERROR:
		 restoreStatus();
		 showToast(JsonUtil.getErrorMessage(result));
		 break;
		 // Network and server failures keep the list data but swap the empty view for the retry
		 // view.
		 case HttpResponseConfig.NETWORK_ERROR:
		 mNoDataView.setVisibility(View.GONE);
		 mNetErrorView.setVisibility(View.VISIBLE);
		 restoreStatus();
		 break;

		 case HttpResponseConfig.SERVER_ERROR:
		 mNoDataView.setVisibility(View.GONE);
		 mNetErrorView.setVisibility(View.VISIBLE);
		 restoreStatus();
		 showToast("网络不给力，请稍候重试！");
		 break;
		 }
		}

	public void parseResult(String result) {
		//解析数据的方法，根据当前页码区分是刷新还是加载更多，作相应处理。
		String data = JsonUtil.getKeyFindJsonStr(result, "data");
		String exerciseString = JsonUtil.getKeyFindJsonStr(data, "games");


		//没有数据：首页显示空页面，否则已为最后一页。
		if( TextUtils.isEmpty(data) || TextUtils.isEmpty(exerciseString)){
			// An empty reply on page 1 wipes the old rows and shows the empty view, while on later
			// pages the current rows stay and only a toast appears; in both cases load-more is
			// switched off.
			if(mPage == 1){
				mExerciseEntities.clear();
				mUserSpareArray.clear();
				mNetErrorView.setVisibility(View.GONE);
				mNoDataView.setVisibility(View.VISIBLE);
				mAdapter.notifyDataSetChanged();
			}else{
				showToast("已经是最后一页！");
			}
			mRecyclerView.setLoadMoreSwitch(false);
			//重置刷新
			restoreStatus();
			return;
		}


		mNetErrorView.setVisibility(View.GONE);
		mNoDataView.setVisibility(View.GONE);

		List<ExerciseEntity> exerciseEntities = JsonUtil.toList(exerciseString, new
		TypeToken<List<ExerciseEntity>>(){
		});

		//页码不等于1说明要加载，否则刷新。
		if(mPage != 1){
			if(exerciseEntities == null || exerciseEntities.size() == 0){
				mRecyclerView.setLoadMoreSwitch(false);
			}else{

				// With mPageNum 20, a page of 13 entries switches load-more off and a page of
				// exactly 20 keeps it on; if the next page then comes back empty, the branch above
				// switches it off.
				if(exerciseEntities.size() < mPageNum){
					mRecyclerView.setLoadMoreSwitch(false);
				}else{
					mRecyclerView.setLoadMoreSwitch(true);
				}
				mExerciseEntities.addAll(exerciseEntities);
				//解析users
				parseMembersData(data);
			}
		}else{
			//解析数据
			mExerciseEntities.clear();
			mUserSpareArray.clear();
			if(exerciseEntities == null || exerciseEntities.size() == 0){
				mRecyclerView.setLoadMoreSwitch(false);
				mNoDataView.setVisibility(View.VISIBLE);
			}else{

				if(exerciseEntities.size() < mPageNum){
					mRecyclerView.setLoadMoreSwitch(false);
				}else{
					mRecyclerView.setLoadMoreSwitch(true);
				}
				mExerciseEntities.addAll(exerciseEntities);
				//解析users
				parseMembersData(data);
				mNoDataView.setVisibility(View.GONE);
			}

		}

		mAdapter.notifyDataSetChanged();
		restoreStatus();

	}

	/**
	 * members is an array of objects whose keys are integer strings, so [{"12":[...]}] stores key
	 * 12 with that UserInfo list, and append replaces any list already held under that key. A
	 * JSONException is only logged, and entries stored before it are kept.
	 */
	public void parseMembersData(String data) {
		String memberString = JsonUtil.getKeyFindJsonStr(data, "members");
		try {
			JSONArray jsonArray = new JSONArray(memberString);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				Iterator<String> iterator = jsonObject.keys();
				while (iterator.hasNext()) {
					String key = iterator.next();
					String key_value = jsonObject.getString(key);
					mUserSpareArray.append(Integer.parseInt(key), JsonUtil.toList(key_value, new TypeToken<List<UserInfo>>() {}));
					}
				}
			} catch (JSONException e) {
			e.printStackTrace();
			}
		}


	/**
	 * Each handled reply, success or failure, ends here, so the progress bar, the recycler's
	 * loading state and the refresh spinner all stop.
	 */
	public void restoreStatus() {
		mGoogleProgressBar.setVisibility(View.GONE);
		mLoadFinishCallBack.loadFinish(null);
		if (mSwipeRefreshLayout.isRefreshing()) {
		mSwipeRefreshLayout.setRefreshing(false);
		}
	}


	/**
	 * Resetting mPage to 1 makes parseResult replace the list rather than append to it.
	 */
	public void loadFirst() {
		//开始加载首页（下拉刷新)
		this.mPage = 1;
		getExerciseListData();
	}

	/**
	 * mPage is advanced before the request, and handleReturnMessage undoes this on failure.
	 */
	public void loadNextPage() {
		//加载下一页
		this.mPage ++;
		getExerciseListData();
	}


	@Override
	public void onClickEvent(View view) {
		switch (view.getId()) {
			// 刷新
			case R.id.net_error_refresh_button:
				// Retry from the network-error view restarts from page 1.
				loadFirst();
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// ImageLoader.getInstance returns a shared singleton, so this empties the in-memory image
		// cache for the whole app and not just for this list.
		mImageLoader.clearMemoryCache();
	}

	}
