/*
 * Shows the users who joined an activity, together with a head count and a total fee. The list and
 * the two unit fees arrive in the launching Intent under "joineduserlist", "fee0" and "fee1" and
 * are read in dealLogicBeforeInitView. initView then sums the fees per user and hands the list and
 * the same two fees to JoinUserListAdapter for the rows.
 */
package com.bramevel.since.juka.my.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bramevel.since.juka.R;
import com.bramevel.since.juka.framwork.activity.InsideHandlerBaseActivity;
import com.bramevel.since.juka.my.adapter.JoinUserListAdapter;
import com.bramevel.since.juka.my.entity.JoinedUserInfo;
import com.bramevel.since.juka.utils.MyLogUtil;

import java.util.ArrayList;

public class JoinedUserListActivity extends InsideHandlerBaseActivity {

	@ViewInject(R.id.head_title)
	private TextView mTitle;

	@ViewInject(R.id.head_back_layout)
	private RelativeLayout mBackLayout;

	@ViewInject(R.id.join_user_list_count)
	private TextView mJoinUserCount;

	@ViewInject(R.id.join_user_list_total_money)
	private TextView mJoinUserTotalMoney;

	@ViewInject(R.id.join_user_listview)
	private ListView mListview;

	/**
	 * Starts empty so that the count and the sum also work when the Intent carries no list.
	 */
	private ArrayList<JoinedUserInfo> mJoinUserLists = new ArrayList<JoinedUserInfo>();

	/**
	 * Unit fee multiplied by each user's getNumber_0(); it is 0 when the extra is missing. mFee1
	 * plays the same role for getNumber_1().
	 */
	private int mFee0;

	private int mFee1;

	private JoinUserListAdapter mAdapter;

	@Override
	public void handleReturnMessage(Message msg) {

	}

	@Override
	public void setFullScreen() {

	}

	@Override
	public void setContentLayout() {

		setContentView(R.layout.activity_joined_user_list_layout);

	}

	@Override
	public void dealLogicBeforeInitView(Bundle savedInstanceState) {

		ViewUtils.inject(this);

		ArrayList<JoinedUserInfo> infos = getIntent()
				.getParcelableArrayListExtra("joineduserlist");

		// A missing extra keeps the empty list, so the header shows 0 people and ¥0.
		if (infos != null) {
			mJoinUserLists = infos;
		}
		mFee0 = getIntent().getIntExtra("fee0", 0);
		mFee1 = getIntent().getIntExtra("fee1", 0);
	}

	@Override
	public void initView() {

		mTitle.setText("已报名用户");
		mBackLayout.setOnClickListener(this);

		// The count text ends with the label for the amount, which is shown in the separate total
		// field.
		mJoinUserCount
				.setText("共计" + mJoinUserLists.size() + "人报名" + "，总金额");

		// Each user adds fee0 × number_0 + fee1 × number_1. For example, with fee0 = 50 and fee1 =
		// 30, users (2, 1) and (1, 0) give 130 + 50 = 180, shown as ￥180.
		int totalMoney = 0;

		for (int i = 0; i < mJoinUserLists.size(); i++) {

			JoinedUserInfo joinedUserInfo = mJoinUserLists.get(i);

			totalMoney += mFee0 * joinedUserInfo.getNumber_0() + mFee1
					* joinedUserInfo.getNumber_1();

		}

		mJoinUserTotalMoney.setText("￥" + totalMoney);

		// The adapter gets the same fees so each row can show its own share of the total.
		mAdapter = new JoinUserListAdapter(this, mJoinUserLists,
				R.layout.listview_join_user_list_item_layout, mFee0, mFee1);
		mListview.setAdapter(mAdapter);

		MyLogUtil.getInstance("moneydebug").print("----------mFee0----------" + mFee0);
		MyLogUtil.getInstance("moneydebug").print("----------mFee1----------" + mFee1);
		MyLogUtil.getInstance("moneydebug").print("----------totalMoney----------" + totalMoney);
	}

	@Override
	public void dealLogicAfterInitView() {

	}

	@Override
	public void onClickEvent(View view) {

		switch (view.getId()) {
		case R.id.head_back_layout:
			finish();
			break;

		default:
			break;
		}

	}

}
