/*
 * Lists relax-type exercises page by page for the current user and city, with member lists keyed
 * by integer id alongside them. A load starts in loadFirst or loadNextPage, which set mPage and
 * call getExerciseListData; the reply comes back through handleReturnMessage, and parseResult
 * fills the shared collections before refreshing the adapter. Pull-to-refresh and the retry button
 * restart at page 1, and reaching the end of the list requests the next page. restoreStatus closes
 * every path by hiding the progress bar and spinner. Each lifecycle callback also writes a trace
 * line under the viewdebug tag.
 */
package com.bramevel.since.juka.home.fragment;

import android.app.Activity;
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
import com.bramevel.since.juka.utils.MyLogUtil;
import com.bramevel.since.juka.utils.SaveUserInfoUtil;
import com.bramevel.since.juka.view.AutoLoadRecyclerView;
import com.bramevel.since.juka.view.googleprogressbar.GoogleProgressBar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewRelaxFragment extends BaseFragment {

    private GoogleProgressBar mGoogleProgressBar;

    /**
     * Requested page size, 20; when a reply holds fewer items than this, load-more is switched
     * off.
     */
    private int mPageNum;
    /**
     * Current 1-based page; loadFirst sets it to 1, loadNextPage increments it before the request,
     * and a failed later page steps it back.
     */
    private int mPage;

    private View mView;
    private RelativeLayout mNoDataView;
    private RelativeLayout mNetErrorView;
    private AutoLoadRecyclerView mRecyclerView;
    private NewExerciseListAdapter mAdapter;

    private ImageLoader mImageLoader;
    private List<ExerciseEntity> mExerciseEntities = new ArrayList<ExerciseEntity>();
    /**
     * Member user lists indexed by the numeric keys found in data.members; emptied whenever page 1
     * is reloaded.
     */
    private SparseArray<List<UserInfo>> mUserSpareArray = new SparseArray<List<UserInfo>>();

    private LoadFinishCallBack mLoadFinishCallBack;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private Button mRetryButton;

    /**
     * Reply target handed to HomeRequest.getExerciseList with each request.
     */
    private final MyHandler<NewRelaxFragment> mHandler = new MyHandler<NewRelaxFragment>(this);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Trace lines from these callbacks follow the fragment's lifecycle order: onAttach,
        // onCreate, onCreateView, onActivityCreated, onStart and onResume, then onPause, onStop,
        // onDestroyView, onDestroy and onDetach.
        MyLogUtil.getInstance("viewdebug").print("----NewRelaxFragment-----onCreate()---------");
        mPage = 1;
        mPageNum = 20;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        MyLogUtil.getInstance("viewdebug").print("----NewRelaxFragment-----onAttach()---------");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MyLogUtil.getInstance("viewdebug").print("----NewRelaxFragment-----onCreateView()---------");
        mView = inflater.inflate(R.layout.new_home_child_fragment_nightclub, container, false);
        mRecyclerView = (AutoLoadRecyclerView) mView.findViewById(R.id.recycler_view);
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
        // The list view doubles as the LoadFinishCallBack that restoreStatus notifies when a load
        // ends.
        mLoadFinishCallBack = mRecyclerView;

        // Scrolling to the end triggers loadNextPage.
        mRecyclerView.setLoadMoreListener(new AutoLoadRecyclerView.onLoadMoreListener() {
            @Override
            public void loadMore() {
                loadNextPage();
            }
        });

        // 下拉刷新
        mSwipeRefreshLayout.setColorSchemeResources(R.color.my_holo_blue_bright,
                R.color.my_holo_green_light, R.color.my_holo_orange_light, R.color.my_holo_red_light);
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
        MyLogUtil.getInstance("viewdebug").print("----NewRelaxFragment-----onActivityCreated()---------");
        mImageLoader = ImageLoader.getInstance();
        mRecyclerView.setOnPauseListenerParams(mImageLoader, false, false);
        mAdapter = new NewExerciseListAdapter(getActivity(),
                mImageLoader, mExerciseEntities, mUserSpareArray);
        mRecyclerView.setAdapter(mAdapter);
        // The first request goes out only once the adapter exists, since parseResult calls
        // notifyDataSetChanged on it.
        loadFirst();
    }

    @Override
    public void onStart() {
        super.onStart();
        MyLogUtil.getInstance("viewdebug").print("----NewRelaxFragment-----onStart()---------");
    }

    @Override
    public void onResume() {
        super.onResume();
        MyLogUtil.getInstance("viewdebug").print("----NewRelaxFragment-----onResume()---------");
    }

    @Override
    public void onPause() {
        super.onPause();
        MyLogUtil.getInstance("viewdebug").print("----NewRelaxFragment-----onPause()---------");
    }

    @Override
    public void onStop() {
        super.onStop();
        MyLogUtil.getInstance("viewdebug").print("----NewRelaxFragment-----onStop()---------");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MyLogUtil.getInstance("viewdebug").print("----NewRelaxFragment-----onDestroyView()---------");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        MyLogUtil.getInstance("viewdebug").print("----NewRelaxFragment-----onDetach()---------");
    }

    public void getExerciseListData() {
        // Restores the saved user info if the application-wide copy is null, so the getUid call
        // below has an object to read.
        if (MyApplication.userInfo == null) SaveUserInfoUtil.restoreApplicationInfo(getActivity());
        // Only the type differs from NewOutDoorFragment. The other arguments are the same.
        HomeRequest.getExerciseList(mHandler, MyApplication.userInfo.getUid(), HomeUrl.ERERCISE_TYPE_RELAX,
                MyApplication.mCity.getCode(), mPage, mPageNum,
                MyApplication.verify);
    }

    @Override
    public void handleReturnMessage(Message msg) {
        String result = (String) msg.obj;
        // For example, if loadNextPage raised mPage from 4 to 5 and the request fails, mPage drops
        // back to 4 and the next scroll asks for page 5 again; page 1 is never lowered.
        if (msg.what != HttpResponseConfig.CONNET_SUCCESS && mPage > 1) mPage--;//加载更多失败时页码回退，下次重新加载这一页
        switch (msg.what) {
            case HttpResponseConfig.CONNET_SUCCESS:
                parseResult(result);
                break;
            // The server sent an error body; the list stays unchanged and only the message taken
            // from the reply is shown.
            case HttpResponseConfig.CONNET_ERROR:
                restoreStatus();
                showToast(JsonUtil.getErrorMessage(result));
                break;
            // Network and server failures both hide the empty view and show the error view, whose
            // retry button calls loadFirst.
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
        // Exercises sit under data.games and member lists under data.members in the reply.
        String data = JsonUtil.getKeyFindJsonStr(result, "data");
        String exerciseString = JsonUtil.getKeyFindJsonStr(data, "games");
        // With no data or games block, page 1 empties the list and shows the empty view, while a
        // later page keeps its rows and shows a toast; either way load-more is turned off.
        if (TextUtils.isEmpty(data) || TextUtils.isEmpty(exerciseString)) {
            if (mPage == 1) {
                mExerciseEntities.clear();
                mUserSpareArray.clear();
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

        List<ExerciseEntity> exerciseEntities = JsonUtil.toList(exerciseString, 
                new TypeToken<List<ExerciseEntity>>() {});
        // A later page appends its rows; page 1 replaces everything.
        if (mPage != 1) {
            if (exerciseEntities == null || exerciseEntities.size() == 0) {
                mRecyclerView.setLoadMoreSwitch(false);
            } else {
                // A full page of 20 keeps load-more on; a short page such as 12 marks the end of
                // the list.
                if(exerciseEntities.size() < mPageNum) mRecyclerView.setLoadMoreSwitch(false);
                else mRecyclerView.setLoadMoreSwitch(true);
                mExerciseEntities.addAll(exerciseEntities);
                parseMembersData(data);
            }
        } else {
            // Both collections are cleared first so a refresh neither repeats rows nor keeps
            // member entries from earlier pages.
            mExerciseEntities.clear();
            mUserSpareArray.clear();
            if (exerciseEntities ==null || exerciseEntities.size() == 0) {
                mRecyclerView.setLoadMoreSwitch(false);
                mNoDataView.setVisibility(View.VISIBLE);
            } else {
                if(exerciseEntities.size() < mPageNum) mRecyclerView.setLoadMoreSwitch(false);
                else mRecyclerView.setLoadMoreSwitch(true);
                mExerciseEntities.addAll(exerciseEntities);
                parseMembersData(data);
                mNoDataView.setVisibility(View.GONE);
            }
        }
        mAdapter.notifyDataSetChanged();
        restoreStatus();
    }


    public void parseMembersData(String data) {
         // Each element of members is an object mapping integer ids to arrays of users.
         String memberString = JsonUtil.getKeyFindJsonStr(data, "members");
         JSONArray jsonArray = null;
         try{
             jsonArray = new JSONArray(memberString);
             for(int i = 0; i < jsonArray.length(); i++) {
                 JSONObject jsonObject = jsonArray.getJSONObject(i);
                 for (Iterator<String> iterator = jsonObject.keys(); iterator.hasNext();) {
                     String key = iterator.next();
                     String key_value = jsonObject.getString(key);
                     // Integer.parseInt turns each key into the SparseArray index; append
                     // overwrites an existing key, so a repeated id keeps only the newest list.
                     mUserSpareArray.append(Integer.parseInt(key), JsonUtil.toList(key_value,
                             new TypeToken<List<UserInfo>>(){}));
                 }
             }
         } catch (JSONException e) {
             // Bad members JSON ends parsing here; member entries already appended and the
             // exercise rows already added remain.
             e.printStackTrace();
         }
    }

    /**
     * Every response path ends here so the progress bar, the list's load-more state and the
     * pull-to-refresh spinner are all reset.
     */
    public void restoreStatus(){
        mGoogleProgressBar.setVisibility(View.GONE);
        mLoadFinishCallBack.loadFinish(null);
        if(mSwipeRefreshLayout.isRefreshing()) mSwipeRefreshLayout.setRefreshing(false);
    }
    public void loadFirst() {
        mPage = 1;
        getExerciseListData();
    }

    public void loadNextPage() {
        mPage++;
        getExerciseListData();
    }

    @Override
    public void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.net_error_refresh_button:
                loadFirst();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The ImageLoader singleton is shared, so this drops in-memory bitmaps for all screens
        // that use it.
        mImageLoader.clearMemoryCache();
        MyLogUtil.getInstance("viewdebug").print("----NewRelaxFragment-----onDestroy()---------");
    }
}
