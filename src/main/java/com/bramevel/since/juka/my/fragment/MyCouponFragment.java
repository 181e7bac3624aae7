/*
 * Lists the user's coupons. When the view is built it requests the coupon list if user info is
 * present, and otherwise sends the user back to login. On a successful reply, parseResult turns
 * the data.list JSON array into CouponEntity objects and binds them to the ListView through a new
 * CouponListAdapter. Errors from the request only show a toast.
 */
package com.bramevel.since.juka.my.fragment;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.bramevel.since.juka.R;
import com.bramevel.since.juka.application.MyApplication;
import com.bramevel.since.juka.framwork.activity.BaseFragment;
import com.bramevel.since.juka.framwork.config.HttpResponseConfig;
import com.bramevel.since.juka.my.adapter.CouponListAdapter;
import com.bramevel.since.juka.my.entity.CouponEntity;
import com.bramevel.since.juka.my.request.MyRequest;
import com.bramevel.since.juka.utils.JsonUtil;
import com.bramevel.since.juka.utils.MyLogUtil;

import java.util.ArrayList;
import java.util.List;

public class MyCouponFragment extends BaseFragment{
    private ListView mListView;
    private CouponListAdapter mAdapter;
    private MyHandler<MyCouponFragment> mHandler = new MyHandler<>(this);
    /**
     * Starts as an empty list, so the adapter always gets a non-null list even when parsing yields
     * nothing.
     */
    private List<CouponEntity> mLists = new ArrayList<CouponEntity>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_coupon,container,false);
        mListView = (ListView)view.findViewById(R.id.account_listview);
        // Unlike the wallet and base-info pages, there is no restore from saved info here; a null
        // user goes straight to the login path.
        if (MyApplication.userInfo != null) {
            showProgressDialog();
            MyRequest.getCouPonList(mHandler, MyApplication.userInfo.getUid(), MyApplication.verify);
        } else {
            returnLoginWhenErrorHappen(getActivity());
        }
        return view;
    }

    @Override
    public void handleReturnMessage(Message msg) {
        switch (msg.arg1) {
            case MyRequest.GET_COUPON_LIST:
                String result = (String)msg.obj;
                MyLogUtil.getInstance("accountlistdebug").print("----------result---------" + result);
                switch (msg.what) {
                    case HttpResponseConfig.CONNET_SUCCESS:
                        parseResult(result);
                        // Dismissed after parseResult, so the dialog stays up until the adapter is
                        // bound.
                        dismissProgressDialog();
                        break;

                    case HttpResponseConfig.CONNET_ERROR:
                        dismissProgressDialog();
                        showToast(JsonUtil.getErrorMessage(result));
                        break;

                    case HttpResponseConfig.SERVER_ERROR:
                        dismissProgressDialog();
                        showToast("网络异常，请稍候重试！");
                        break;
                }
                break;

            default:
                break;
        }

    }

    public void parseResult(String result){
        String data = JsonUtil.getKeyFindJsonStr(result,"data");
        String list = JsonUtil.getKeyFindJsonStr(data,"list");
        // The anonymous TypeToken subclass keeps the generic type List<CouponEntity> available at
        // runtime, which JsonUtil.toList needs to map each element.
        List<CouponEntity> finallist = JsonUtil.toList(list,new TypeToken<List<CouponEntity>>() {});
        // A null parse result keeps the previous list, so the ListView is then bound to the empty
        // list or to the last good one.
        if (finallist != null) {
            mLists = finallist;
        }
        // Each successful reply builds a new adapter and replaces the old one on the ListView.
        mAdapter = new CouponListAdapter(getActivity(),mLists, R.layout.activity_wallet_coupon_list_item_layout);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onClickEvent(View view) {

    }
}
