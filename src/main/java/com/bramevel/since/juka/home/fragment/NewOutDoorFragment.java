/*
 * Shows a paged list of outdoor-type exercises for the current user and city, together with member
 * lists keyed by integer id. loadFirst and loadNextPage set mPage and then call
 * getExerciseListData, which sends the request with mHandler. handleReturnMessage then reads the
 * status and either parses the reply in parseResult or shows an error view or toast.
 * Pull-to-refresh and the retry button restart at page 1, and scrolling to the end of the list
 * asks for the next page. Every outcome finishes in restoreStatus, which clears the loading
 * indicators.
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

public class NewOutDoorFragment extends BaseFragment {

    private GoogleProgressBar mGoogleProgressBar;

    /**
     * Page size sent with each request, set to 20 in onCreate; a reply with fewer items than this
     * marks the last page.
     */
    private int mPageNum;
    /**
     * 1-based page number of the request in flight or last loaded; loadFirst resets it to 1 and
     * loadNextPage raises it before sending.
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
     * Member lists keyed by the integer form of each key in the reply's members objects; cleared
     * together with the exercise list whenever page 1 is loaded.
     */
    private SparseArray<List<UserInfo>> mUserSpareArray = new SparseArray<List<UserInfo>>();

    private LoadFinishCallBack mLoadFinishCallBack;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private Button mRetryButton;

    /**
     * Passed to HomeRequest.getExerciseList as the target for the reply.
     */
    private final MyHandler<NewOutDoorFragment> mHandler = new MyHandler<NewOutDoorFragment>(this);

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

        mNoDataView.setVisibility(View.GONE);
        mNetErrorView.setVisibility(View.GONE);

        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // The list view itself serves as the callback that restoreStatus uses to end a load-more
        // cycle.
        mLoadFinishCallBack = mRecyclerView;

        // Reaching the end of the list fetches the next page.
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
        mImageLoader = ImageLoader.getInstance();
        mRecyclerView.setOnPauseListenerParams(mImageLoader, false, false);
        mAdapter = new NewExerciseListAdapter(getActivity(),
                mImageLoader, mExerciseEntities, mUserSpareArray);
        mRecyclerView.setAdapter(mAdapter);
        // Page 1 is fetched only after the adapter is set, because parseResult calls
        // notifyDataSetChanged on it.
        loadFirst();
    }

    public void getExerciseListData() {
        // Reloads the saved user info when the application-wide copy is null, so getUid below has
        // an object to read.
        if (MyApplication.userInfo == null) SaveUserInfoUtil.restoreApplicationInfo(getActivity());
        // Only the type differs from NewRelaxFragment. The other arguments are the same.
        HomeRequest.getExerciseList(mHandler, MyApplication.userInfo.getUid(), HomeUrl.ERERCISE_TYPE_OUTDOOR,
                MyApplication.mCity.getCode(), mPage, mPageNum,
                MyApplication.verify);
    }

    @Override
    public void handleReturnMessage(Message msg) {
        String result = (String) msg.obj;
        // With mPage at 3 after loadNextPage, any non-success status sets it back to 2, so the
        // next scroll requests page 3 again; at page 1 the value stays.
        if (msg.what != HttpResponseConfig.CONNET_SUCCESS && mPage > 1) mPage--;//加载更多失败时页码回退，下次重新加载这一页
        switch (msg.what) {
            case HttpResponseConfig.CONNET_SUCCESS:
                parseResult(result);
                break;
            // The server answered with an error body; the loaded rows and current views stay as
            // they are and only the extracted message is shown.
            case HttpResponseConfig.CONNET_ERROR:
                restoreStatus();
                showToast(JsonUtil.getErrorMessage(result));
                break;
            // Network and server failures both replace the empty view with the error view, whose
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
        // The reply nests the exercise array under data.games and the member lists under
        // data.members.
        String data = JsonUtil.getKeyFindJsonStr(result, "data");
        String exerciseString = JsonUtil.getKeyFindJsonStr(data, "games");
        // A missing data or games block ends paging: on page 1 the list is emptied and the empty
        // view shown, while on later pages the loaded rows stay and only a toast appears.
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
        // Later pages append to the rows already loaded; page 1 replaces them.
        if (mPage != 1) {
            if (exerciseEntities == null || exerciseEntities.size() == 0) {
                mRecyclerView.setLoadMoreSwitch(false);
            } else {
                // Paging continues only after a full page: 20 items keeps load-more on, 7 turns it
                // off.
                if(exerciseEntities.size() < mPageNum) mRecyclerView.setLoadMoreSwitch(false);
                else mRecyclerView.setLoadMoreSwitch(true);
                mExerciseEntities.addAll(exerciseEntities);
                parseMembersData(data);
            }
        } else {
            // Clearing both collections before adding keeps a refresh from duplicating earlier
            // rows or leaving stale member entries.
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
         // members is an array of objects whose keys are integer ids and whose values are arrays
         // of users.
         String memberString = JsonUtil.getKeyFindJsonStr(data, "members");
         JSONArray jsonArray = null;
         try{
             jsonArray = new JSONArray(memberString);
             for(int i = 0; i < jsonArray.length(); i++) {
                 JSONObject jsonObject = jsonArray.getJSONObject(i);
                 for (Iterator<String> iterator = jsonObject.keys(); iterator.hasNext();) {
                     String key = iterator.next();
                     String key_value = jsonObject.getString(key);
                     // SparseArray.append replaces the value when the key already exists, so a
                     // member id repeated across pages keeps only the latest list.
                     mUserSpareArray.append(Integer.parseInt(key), JsonUtil.toList(key_value,
                             new TypeToken<List<UserInfo>>(){}));
                 }
             }
         } catch (JSONException e) {
             // Malformed members JSON stops parsing here; entries appended before the error stay,
             // and the exercises already added are kept.
             e.printStackTrace();
         }
    }

    /**
     * Runs on every outcome so the progress bar, the list's load-more state and the refresh
     * spinner never stay in their loading state.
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
        // ImageLoader.getInstance returns a shared singleton, so this clears cached bitmaps for
        // every screen that uses it, not just this list.
        mImageLoader.clearMemoryCache();
    }
}
