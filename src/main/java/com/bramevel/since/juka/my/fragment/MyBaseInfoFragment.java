/*
 * Shows the user's nickname, age, city and job from the app-wide MyApplication.userInfo, and opens
 * the wallet or the profile editor when their views are tapped. In onCreate a receiver is
 * registered on the host activity for the action com.bramevel.since.my.refresh.receiver. Each such
 * broadcast runs initData again, so the labels pick up changed user info without rebuilding the
 * view. onDestroy unregisters the receiver, pairing the registration done in onCreate.
 */
package com.bramevel.since.juka.my.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramevel.since.juka.R;
import com.bramevel.since.juka.application.MyApplication;
import com.bramevel.since.juka.framwork.activity.BaseFragment;
import com.bramevel.since.juka.login.entity.UserInfo;
import com.bramevel.since.juka.my.activity.EditUserInfoActivity;
import com.bramevel.since.juka.my.activity.MyWalletActivity;
import com.bramevel.since.juka.utils.DateUtil;
import com.bramevel.since.juka.utils.SaveUserInfoUtil;

/**
 * 我的-基本信息页面
 */
public class MyBaseInfoFragment extends BaseFragment {
    private LinearLayout mMyWalletLayout;
    private ImageView mEditUserInfo;
    private TextView mUserNickName;
    private TextView mUserAge;
    private TextView mUserCity;
    private TextView mUserWork;
    /**
     * Created and registered in onCreate, unregistered in onDestroy; it is an inner class so its
     * onReceive can call initData on this fragment.
     */
    private ReFreshReceiver mRefreshReceiver;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRefreshReceiver = new ReFreshReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.bramevel.since.my.refresh.receiver");
        // Registered on the host activity, so the unregister in onDestroy must go through the same
        // activity.
        getActivity().registerReceiver(mRefreshReceiver,intentFilter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.childfragment_my_baseinfo,container,false);
        initView(view);
        return view;
    }

    public void initView(View view){
        mMyWalletLayout = (LinearLayout)view.findViewById(R.id.my_baseinfo_wallet_layout);
        mEditUserInfo = (ImageView)view.findViewById(R.id.my_baseinfo_edit);
        mUserNickName = (TextView)view.findViewById(R.id.my_baseinfo_nickname);
        mUserAge = (TextView)view.findViewById(R.id.my_baseinfo_age);
        mUserCity = (TextView)view.findViewById(R.id.my_baseinfo_city);
        mUserWork = (TextView)view.findViewById(R.id.my_baseinfo_work);
        // Called only after every TextView is found, because initData writes straight into them.
        initData();
        mMyWalletLayout.setOnClickListener(this);
        mEditUserInfo.setOnClickListener(this);
    }

    /**
     * 显示用户基本信息
     */
    public void initData(){
        // Restores the saved user info when the global copy is null, since the lines below read
        // its fields.
        if(MyApplication.userInfo == null){
            SaveUserInfoUtil.restoreApplicationInfo(getActivity());
        }
        UserInfo userInfo = MyApplication.userInfo;
        mUserNickName.setText(userInfo.getNickname());
        // The age label shows whatever DateUtil.calculateDatePoor returns for the stored birthday
        // string.
        mUserAge.setText(DateUtil.calculateDatePoor(userInfo.getBirthday()));
        mUserCity.setText(userInfo.getCity_name());
        mUserWork.setText(userInfo.getJob());
    }

    /**
     * This page sends no requests, so it has no reply messages to handle.
     */
    @Override
    public void handleReturnMessage(Message msg) {

    }

    @Override
    public void onClickEvent(View view) {
        switch (view.getId()){
            case R.id.my_baseinfo_wallet_layout:
                Intent walletIntent = new Intent(getActivity(), MyWalletActivity.class);
                startActivity(walletIntent);
                break;
            case R.id.my_baseinfo_edit:
                Intent intent = new Intent(getActivity(), EditUserInfoActivity.class);
                startActivity(intent);
                break;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this call the activity would keep delivering refresh broadcasts to a receiver
        // whose fragment is already gone.
        getActivity().unregisterReceiver(mRefreshReceiver);
    }

    public class ReFreshReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // A receiver registered this way runs onReceive on the main thread, so initData can
            // update the TextViews directly.
            initData();
            Log.i("ReFreshReceiver","--baseinfo refresh is finish!--");
        }
    }
}
