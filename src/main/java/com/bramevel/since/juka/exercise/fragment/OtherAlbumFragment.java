/*
 * Shows another user's album as a paged photo grid with pull-down refresh and pull-up paging.
 * initView reads the viewed user from the hosting OtherUserInfoActivity, wires up the grid and
 * starts the first request. Each request goes through ExerciseRequest.getAlbumPhotoList with mPage
 * and mCount, and the reply arrives at handleReturnMessage through mHandler. A successful reply is
 * parsed into NetPhoto items that either replace mList (page 1) or are appended to it; failures
 * reset to page 1 and show the network-error view. canLoadMore is cleared once a page comes back
 * short or empty, and it blocks further pull-up loads until the next pull-down refresh.
 */
package com.bramevel.since.juka.exercise.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.bramevel.since.juka.R;
import com.bramevel.since.juka.application.MyApplication;
import com.bramevel.since.juka.exercise.activity.OtherUserInfoActivity;
import com.bramevel.since.juka.exercise.adapter.OtherUserAlbumAdapter;
import com.bramevel.since.juka.exercise.entity.NetPhoto;
import com.bramevel.since.juka.exercise.request.ExerciseRequest;
import com.bramevel.since.juka.framwork.activity.BaseFragment;
import com.bramevel.since.juka.framwork.config.HttpResponseConfig;
import com.bramevel.since.juka.login.entity.UserInfo;
import com.bramevel.since.juka.photo.activity.AlbumActivity;
import com.bramevel.since.juka.utils.JsonUtil;
import com.bramevel.since.juka.utils.MyLogUtil;
import com.bramevel.since.juka.utils.SaveUserInfoUtil;
import com.bramevel.since.juka.view.googleprogressbar.GoogleProgressBar;

import java.util.ArrayList;
import java.util.List;

public class OtherAlbumFragment extends BaseFragment {
    private PullToRefreshGridView mPullToRefreshGridView;
    private GoogleProgressBar mProgressBar;//加载框
    private RelativeLayout mNetErrorView;//网络不好的情况
    private TextView mNoData;//无数据的情况
    private Button mRefreshButton;//网络不好的时候的再刷新按钮

    private OtherUserAlbumAdapter mAdapter;
    /**
     * Backing list held by reference by the adapter and passed whole to AlbumActivity on a tap. It
     * is cleared and refilled in place and never replaced, so the adapter always sees the same
     * list.
     */
    private ArrayList<NetPhoto> mList;

    private UserInfo userInfo;//获取的有关其他用户的个人信息
    private MyHandler<OtherAlbumFragment> mHandler = new MyHandler<>(this);

    /**
     * Page number sent with each request, starting at 1. On page 1 the reply replaces mList; on
     * any higher page it is appended.
     */
    private int mPage;
    /**
     * Page size sent to the server, and the test for the last page. Example: with 9, a reply of 5
     * photos sets canLoadMore to false.
     */
    private int mCount;

    private boolean canLoadMore = true;//判断是否可以加载更多

    /**
     * The list is created here, before the adapter exists, so initView can hand this same instance
     * to the adapter.
     */
    public OtherAlbumFragment() {
        mList = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.childfragment_other_album, container, false);
        initView(view);
        return view;
    }

    public void initView(View view) {
        // The cast requires the host to be OtherUserInfoActivity. The uid of this user is sent as
        // target_uid in every album request.
        userInfo = ((OtherUserInfoActivity) getActivity()).getUserInfo();
        mPullToRefreshGridView = (PullToRefreshGridView) view.findViewById(R.id.pull_refresh_gridview);//PullRefresh
        mProgressBar = (GoogleProgressBar) view.findViewById(R.id.my_album_google_progress);//加载进度框
        mNetErrorView = (RelativeLayout) view.findViewById(R.id.tv_net_error);//网络不好的时候的提示
        mNoData = (TextView) view.findViewById(R.id.other_photo_no_data);//无数据的情况
        mRefreshButton = (Button) view.findViewById(R.id.net_error_refresh_button);//刷新按钮
        // Passing this means BaseFragment acts as the click listener; onClickEvent matches the
        // button id.
        mRefreshButton.setOnClickListener(this);

        mPage = 1;//赋值当前是第几页
        mCount = 9;

        // The adapter is built over mList, so every change to mList must be followed by
        // notifyDataSetChanged.
        mAdapter = new OtherUserAlbumAdapter(getActivity(), mList, R.layout.gridview_other_user_album_item_layout, R.drawable.round_default_pic);

        mPullToRefreshGridView.setAdapter(mAdapter);
        mPullToRefreshGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), AlbumActivity.class);
                intent.putExtra("position", position);
                // Sends every loaded photo plus the tapped index, so AlbumActivity can start at
                // the tapped photo within the full list.
                intent.putParcelableArrayListExtra("photos", mList);
                startActivity(intent);
            }
        });

        mPullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                refresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // When canLoadMore is false, no request is sent, but onRefreshComplete is still
                // called to end the pull-up gesture's refreshing state.
                if (canLoadMore) {
                    loadMore();
                } else {
                    mPage--;
                    mPullToRefreshGridView.onRefreshComplete();
                    showToast("没有更多的图片了!");
                }
            }
        });
        // The spinner is shown only for this first load and for the retry button; every reply path
        // hides it.
        mProgressBar.setVisibility(View.VISIBLE);
        getAlbumList();
    }

    //获取用户Album列表
    public void getAlbumList() {
        // The signed-in user's uid is sent as the requesting uid. If the app-wide user is missing,
        // it is restored first.
        if (MyApplication.userInfo == null) {
            SaveUserInfoUtil.restoreApplicationInfo(getActivity());
        }

        // Asynchronous: this returns at once, and the result comes back as a Message on mHandler
        // with arg1 set to GET_OTHER_USER_ALBUM_ARG1.
        ExerciseRequest.getAlbumPhotoList(mHandler, MyApplication.userInfo.getUid(), userInfo.getUid(), mPage, mCount, MyApplication.verify);
    }

    //进行刷新操作
    public void refresh() {
        // A refresh starts over from page 1 and re-enables paging, so a reply for page 1 replaces
        // the whole list.
        mPage = 1;
        canLoadMore = true;
        getAlbumList();
    }

    //进行到下一页
    public void loadMore() {
        // The page is advanced before the request so that getAlbumList sends the next number.
        // Example: after page 1, the request asks for page 2.
        mPage++;
        getAlbumList();
    }

    @Override
    public void handleReturnMessage(Message msg) {
        // Only replies whose arg1 is the album code are handled. what carries the outcome and obj
        // the raw response text.
        switch (msg.arg1) {
            case ExerciseRequest.GET_OTHER_USER_ALBUM_ARG1:
                String getOtherPhotoResult = (String) msg.obj;
                MyLogUtil.getInstance("debug").print("--------getOtherPhotoResult--------" + getOtherPhotoResult);
                switch (msg.what) {
                    case HttpResponseConfig.CONNET_SUCCESS:
                        parseGetOtherPhotoResult(getOtherPhotoResult);
                        break;
                    // Same reset as restoreState, plus a toast with the error message taken from
                    // the response.
                    case HttpResponseConfig.CONNET_ERROR:
                        mProgressBar.setVisibility(View.GONE);
                        mPage = 1;
                        mList.clear();
                        mAdapter.notifyDataSetChanged();
                        mPullToRefreshGridView.setEmptyView(mNetErrorView);
                        mPullToRefreshGridView.onRefreshComplete();
                        showToast(JsonUtil.getErrorMessage(getOtherPhotoResult));
                        break;
                    case HttpResponseConfig.NETWORK_ERROR:
                        // Network and server failures drop back to page 1 and clear the grid, even
                        // when a later page failed. The next pull-down or retry then starts over.
                        restoreState();
                        showToast("网络不给力，请稍候重试！");
                        break;
                    case HttpResponseConfig.SERVER_ERROR:
                        restoreState();
                        showToast("网络不给力，请稍候重试！");
                        break;
                }
                break;
        }
    }

    //恢复Fragment视图的默认状态
    public void restoreState() {
        mProgressBar.setVisibility(View.GONE);
        mPage = 1;
        mList.clear();
        mAdapter.notifyDataSetChanged();
        mPullToRefreshGridView.setEmptyView(mNetErrorView);
        mPullToRefreshGridView.onRefreshComplete();
    }

    //解析从服务器传输过来的相册照片数据
    public void parseGetOtherPhotoResult(String result) {
        MyLogUtil.getInstance("debug").print("--------parseGetOtherPhotoResult is use--------");
        String data = JsonUtil.getKeyFindJsonStr(result, "data");
        String listString = JsonUtil.getKeyFindJsonStr(data, "list");

        // Both status views are hidden first; the branches below choose which view, if any,
        // becomes the empty view.
        mNetErrorView.setVisibility(View.GONE);
        mNoData.setVisibility(View.GONE);

        // A missing data or list field counts as an empty page and stops paging. On page 1 the
        // grid is cleared and shows the no-data view; on later pages the photos already loaded
        // stay.
        if (TextUtils.isEmpty(data) || TextUtils.isEmpty(listString)) {//表示数据为空
            canLoadMore = false;
            //表示已经到了尽头
            if (mPage == 1) {//在第一页
                mList.clear();
                mPullToRefreshGridView.onRefreshComplete();
                mPullToRefreshGridView.setEmptyView(mNoData);
                mAdapter.notifyDataSetChanged();
            } else {
                showToast("没有更多的图片了!");
                mPullToRefreshGridView.onRefreshComplete();
            }
            mProgressBar.setVisibility(View.GONE);
        } else {
            // The anonymous TypeToken subclass keeps the generic element type, so the JSON is
            // parsed into NetPhoto objects.
            ArrayList<NetPhoto> list = JsonUtil.toArrayList(listString, new TypeToken<List<NetPhoto>>() {
            });
            if (list == null || list.size() <= 0) {//表示数据为空
                canLoadMore = false;
                //表示已经到了尽头
                if (mPage == 1) {//在第一页
                    mList.clear();
                    mPullToRefreshGridView.onRefreshComplete();
                    mPullToRefreshGridView.setEmptyView(mNoData);
                    mAdapter.notifyDataSetChanged();
                } else {
                    showToast("没有更多的图片了!");
                    mPullToRefreshGridView.onRefreshComplete();
                }
            } else {
                // A short page is the last one, yet it is still shown. Example: with mCount 9, a
                // reply of 9 keeps canLoadMore true, so the next pull asks for another page, which
                // may come back empty.
                if (list.size() < mCount) {//表示没有更多数据可以刷新
                    canLoadMore = false;
                }
                // Page 1 means a first load or a refresh, so the old photos are dropped before the
                // new ones are added.
                if (mPage == 1) {//列表的第一页=表示刷新
                    mList.clear();
                }
                mList.addAll(list);
                mPullToRefreshGridView.onRefreshComplete();
                mAdapter.notifyDataSetChanged();
            }

            mProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClickEvent(View view) {
        switch (view.getId()) {
            // Retries with the current mPage, which the failure paths have left at 1.
            case R.id.net_error_refresh_button:
                mProgressBar.setVisibility(View.VISIBLE);
                getAlbumList();
                break;
        }
    }
}
