/*
 * Fills four text fields of another user's profile from the UserInfo held by the hosting
 * OtherUserInfoActivity. onCreateView looks up the views first and then calls loadData, so the
 * views exist before any text is set. The age field shows DateUtil.calculateDatePoor applied to
 * the birthday.
 */
package com.bramevel.since.juka.exercise.fragment;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bramevel.since.juka.R;
import com.bramevel.since.juka.exercise.activity.OtherUserInfoActivity;
import com.bramevel.since.juka.framwork.activity.BaseFragment;
import com.bramevel.since.juka.login.entity.UserInfo;
import com.bramevel.since.juka.utils.DateUtil;

public class OtherBaseInfoFragment extends BaseFragment {
    private TextView mNickName;
    private TextView mAge;
    private TextView mCity;
    private TextView mWork;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.childfragment_other_baseinfo,container,false);
        mNickName = (TextView) view.findViewById(R.id.other_baseinfo_nickname);
        mAge = (TextView) view.findViewById(R.id.other_baseinfo_age);
        mCity = (TextView) view.findViewById(R.id.other_baseinfo_city);
        mWork = (TextView) view.findViewById(R.id.other_baseinfo_work);
        loadData();
        return view;
    }

    /**
     * Both overrides are needed to satisfy BaseFragment. This fragment has no clickable views and
     * sends no requests, so both are empty.
     */
    @Override
    public void onClickEvent(View view) {

    }

    @Override
    public void handleReturnMessage(Message msg) {

    }

    public void loadData(){
        // The cast assumes the host is OtherUserInfoActivity. If no user is available, the fields
        // keep their layout defaults.
        UserInfo userInfo = ((OtherUserInfoActivity)getActivity()).getUserInfo();
        if(userInfo != null){
            mNickName.setText(userInfo.getNickname());
            mAge.setText(DateUtil.calculateDatePoor(userInfo.getBirthday()));
            mCity.setText(userInfo.getCity_name());
            mWork.setText(userInfo.getJob());
        }
    }
}
