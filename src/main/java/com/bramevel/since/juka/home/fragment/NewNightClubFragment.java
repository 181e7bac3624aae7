/*
 * Lists nightclub-type exercise entries page by page, asking HomeRequest.getExerciseList for 20
 * entries per page. Page 1 is requested when the activity is ready, on pull-to-refresh and from
 * the retry button; further pages come from the RecyclerView's load-more callback. Each reply is
 * handled as a Message by handleReturnMessage. On success, parseResult fills mExerciseEntities and
 * mUserSpareArray, which the adapter was built with, before notifying it. Each known reply code
 * ends in restoreStatus, and the size of each page decides whether loading more stays enabled.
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

/***
 * 功能：夜店运动
 */
public class NewNightClubFragment extends BaseFragment {

    private GoogleProgressBar mGoogleProgressBar;


    private AutoLoadRecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Current one-based page. It is raised before a next-page request and lowered again if that
     * request does not succeed, so the same page is retried on the next scroll.
     */
    private int mPage;
    /**
     * Entries asked for per request; a reply shorter than this, such as 7 of 20, is taken as the
     * last page.
     */
    private int mPageNum;
    /**
     * The adapter receives this list at construction; it is only cleared or appended to, never
     * replaced.
     */
    private List<ExerciseEntity> mExerciseEntities = new ArrayList<>();
    public NewExerciseListAdapter mAdapter;
    private ImageLoader mImageLoader;
    /**
     * Keyed by the numeric keys inside "members", each holding a list of UserInfo. Like the entry
     * list, it is cleared only when page 1 is parsed.
     */
    private SparseArray<List<UserInfo>> mUserSpareArray = new SparseArray<>();
    /**
     * Tag for the MyLogUtil output in parseMembersData.
     */
    static final String TAG = "nightclubexercisedebug";
    /**
     * Set to the RecyclerView itself in onCreateView so restoreStatus can signal that loading is
     * over.
     */
    private LoadFinishCallBack mLoadFinishCallBack;
    private View mView;
    private RelativeLayout mNoDataView;
    private RelativeLayout mNetErrorView;
    private Button mRetryButton;
    /**
     * Passed to HomeRequest on every request from getExerciseListData.
     */
    private final BaseFragment.MyHandler<NewNightClubFragment> mHandler = new BaseFragment.MyHandler<>(this);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPage = 1;
        mPageNum = 20;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.new_home_child_fragment_nightclub, container, false);
        mRecyclerView = (AutoLoadRecyclerView) mView.findViewById(R.id.recycler_view);
        mSwipeRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.swipeRefreshLayout);
        mGoogleProgressBar = (GoogleProgressBar) mView.findViewById(R.id.google_progress);
        mNoDataView = (RelativeLayout) mView.findViewById(R.id.tv_nodata);
        mNetErrorView = (RelativeLayout) mView.findViewById(R.id.tv_net_error);
        mRetryButton = (Button) mView.findViewById(R.id.net_error_refresh_button);
        mRetryButton.setOnClickListener(this);
        // Neither state view is shown until a reply decides which one applies.
        mNoDataView.setVisibility(View.GONE);
        mNetErrorView.setVisibility(View.GONE);

        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mLoadFinishCallBack = mRecyclerView;
        mRecyclerView.setLoadMoreListener(new AutoLoadRecyclerView.onLoadMoreListener() {
            @Override
            public void loadMore() {
                // Fires at the end of the list only while load-more is switched on.
                loadNextPage();
            }
        });


        mSwipeRefreshLayout.setColorSchemeResources(
                R.color.my_holo_blue_bright, R.color.my_holo_green_light,
                R.color.my_holo_orange_light, R.color.my_holo_red_light);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refreshing discards every loaded page and starts again from page 1.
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
        mRecyclerView.setOnPauseListenerParams(mImageLoader, false, false);

        // Created once the views exist; loadFirst then triggers the first request.
        mAdapter = new NewExerciseListAdapter(getActivity(), mImageLoader, mExerciseEntities, mUserSpareArray);
        mRecyclerView.setAdapter(mAdapter);
        loadFirst();
    }

    public void getExerciseListData() {
        // The uid used below comes from userInfo, so saved user data is restored first if it is
        // absent.
        if (MyApplication.userInfo == null) {
            SaveUserInfoUtil.restoreApplicationInfo(getActivity());
        }
        // The type is the only request argument that differs from NewGameFragment.
        HomeRequest.getExerciseList(mHandler, MyApplication.userInfo.getUid(), HomeUrl.ERERCISE_TYPE_NIGHTCLUB, MyApplication.mCity.getCode(), mPage, mPageNum, MyApplication.verify);
    }

    @Override
    public void handleReturnMessage(Message msg) {
        String result = (String) msg.obj;
        // Example: a failed request for page 4 leaves mPage at 3, so the next load-more asks for 4
        // again. Page 1 is never lowered.
        if (msg.what != HttpResponseConfig.CONNET_SUCCESS && mPage > 1) mPage--;//加载更多失败时页码回退，下次重新加载这一页
        switch (msg.what) {
            case HttpResponseConfig.CONNET_SUCCESS:
                parseResult(result);
                break;
            // An error reported by the server only produces a toast with its message; the list
            // stays unchanged.
            case HttpResponseConfig.CONNET_ERROR:
                restoreStatus();//恢复下拉刷新和progressBar
                showToast(JsonUtil.getErrorMessage(result));
                break;
            // A network failure swaps the no-data view for the error view, which offers retry,
            // without a toast.
            case HttpResponseConfig.NETWORK_ERROR:
                mNoDataView.setVisibility(View.GONE);
                mNetErrorView.setVisibility(View.VISIBLE);
                restoreStatus();//恢复下拉刷新和progressBar

                break;
            case HttpResponseConfig.SERVER_ERROR:
                mNoDataView.setVisibility(View.GONE);
                mNetErrorView.setVisibility(View.VISIBLE);
                restoreStatus();//恢复下拉刷新和progressBar
                showToast("网络不给力，请稍候重试！");//服务器抽风了！
                break;
            default:
                break;
        }
    }

    /*
  * 解析服务器返回的json
  */
    public void parseResult(String result) {
        // A missing or empty "data" or "games" value ends parsing early. On page 1 the list is
        // emptied and the no-data view appears; on a later page the loaded rows remain and the
        // user is told it is the last page. Load-more is disabled either way, and mPage is not
        // stepped back.
        String data = JsonUtil.getKeyFindJsonStr(result, "data");
        String exerciseString = JsonUtil.getKeyFindJsonStr(data, "games");
        if (TextUtils.isEmpty(data) || TextUtils.isEmpty(exerciseString)) {
            //当data为空的时候
            if (mPage == 1) {//当第一页为null的时候
                mExerciseEntities.clear();
                mUserSpareArray.clear();
                mNetErrorView.setVisibility(View.GONE);
                mNoDataView.setVisibility(View.VISIBLE);
                mAdapter.notifyDataSetChanged();

            } else {
                showToast("已经是最后一页！");
            }
            mRecyclerView.setLoadMoreSwitch(false);
            restoreStatus();//恢复下拉刷新和progressBar
            return;
        }
        mNetErrorView.setVisibility(View.GONE);
        mNoDataView.setVisibility(View.GONE);
        List<ExerciseEntity> exerciseEntities = JsonUtil.toList(exerciseString, new TypeToken<List<ExerciseEntity>>() {
        });
        // Pages after the first are added after the existing rows; an empty page adds nothing and
        // disables load-more.
        if (mPage != 1) {
            if (exerciseEntities == null || exerciseEntities.size() == 0) {
                mRecyclerView.setLoadMoreSwitch(false);
            } else {
                if (exerciseEntities.size() < mPageNum) { //到底了
                    mRecyclerView.setLoadMoreSwitch(false);
                } else { //数量够
                    mRecyclerView.setLoadMoreSwitch(true);
                }

                mExerciseEntities.addAll(exerciseEntities);
                parseMembersData(data);
            }
        } else {
            // The first page clears both collections before filling them, so stale rows cannot
            // survive a refresh.
            mExerciseEntities.clear();
            mUserSpareArray.clear();
            if (exerciseEntities == null || exerciseEntities.size() == 0) {
                mRecyclerView.setLoadMoreSwitch(false);
                mNoDataView.setVisibility(View.VISIBLE);
            } else {
                if (exerciseEntities.size() < mPageNum) { //到底了
                    mRecyclerView.setLoadMoreSwitch(false);
                } else { //数量够
                    mRecyclerView.setLoadMoreSwitch(true);
                }

                mExerciseEntities.addAll(exerciseEntities);
                parseMembersData(data);
                mNoDataView.setVisibility(View.GONE);
            }
        }
        // Reached by both branches, so the adapter is notified even when nothing was added.
        mAdapter.notifyDataSetChanged();
        restoreStatus();//恢复下拉刷新和progressBar
    }

    /*
    * 解析服务器返回的json中的members数据
    * */
    public void parseMembersData(String data) {
        // Expects an array of objects whose keys are integers written as text; each value is
        // parsed into a list of UserInfo and stored under that integer.
        String memberString = JsonUtil.getKeyFindJsonStr(data, "members");
        MyLogUtil.getInstance(TAG).print("----------memberString---------" + memberString);
        try {
            JSONArray jsonArray = new JSONArray(memberString);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    String key_value = jsonObject.getString(key);
                    // A key that is not a number makes Integer.parseInt throw
                    // NumberFormatException, which the JSONException catch below does not handle.
                    // Because SparseArray.append falls back to put for keys not above the largest
                    // one, a duplicate key overwrites the earlier list.
                    mUserSpareArray.append(Integer.parseInt(key), JsonUtil.toList(key_value, new TypeToken<List<UserInfo>>() {
                    }));
                }
            }
        } catch (JSONException e) {
            // Members parsed before the bad JSON stay stored.
            e.printStackTrace();
        }
    }

    /*
    * 取消下拉刷新和progressBar
    * */
    public void restoreStatus() {
        // Ends every loading cue at once: the progress bar, the RecyclerView's load state and the
        // refresh spinner.
        mGoogleProgressBar.setVisibility(View.GONE);
        mLoadFinishCallBack.loadFinish(null);
        if (mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    public void loadFirst() {
        mPage = 1;
        getExerciseListData();
    }

    public void loadNextPage() {
        // Incremented before the request, since getExerciseListData reads mPage directly.
        mPage++;
        getExerciseListData();
    }

    @Override
    public void onClickEvent(View view) {
        switch (view.getId()) {
            // Retry from the net-error view reloads page 1.
            case R.id.net_error_refresh_button:
                loadFirst();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The ImageLoader instance is shared, so clearing its memory cache affects every screen
        // that uses it.
        mImageLoader.clearMemoryCache();
    }
}
