/*
 * Loads and lists the current user's account entries. dealLogicAfterInitView restores the stored
 * user info if needed, shows a progress dialog and asks MyRequest for the list, passing mHandler.
 * The reply comes back to handleReturnMessage as a Message: arg1 names the request, what gives the
 * outcome and obj holds the response string. On success, parseResult turns the string into
 * AccountEntity objects and binds them to a new adapter. The other outcomes close the dialog and
 * show a toast.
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
import com.bramevel.since.juka.application.MyApplication;
import com.bramevel.since.juka.framwork.activity.InsideHandlerBaseActivity;
import com.bramevel.since.juka.framwork.config.HttpResponseConfig;
import com.bramevel.since.juka.my.adapter.AccountListAdapter;
import com.bramevel.since.juka.my.entity.AccountEntity;
import com.bramevel.since.juka.my.request.MyRequest;
import com.bramevel.since.juka.utils.JsonUtil;
import com.bramevel.since.juka.utils.MyLogUtil;
import com.bramevel.since.juka.utils.SaveUserInfoUtil;

import java.util.List;

public class MyAccountListActivity extends InsideHandlerBaseActivity {

	@ViewInject(R.id.head_title)
	private TextView mTitle;

	@ViewInject(R.id.head_back_layout)
	private RelativeLayout mBackLayout;

	@ViewInject(R.id.account_listview)
	private ListView mListView;

	private AccountListAdapter mAdapter;

	private List<AccountEntity> mList;

	/**
	 * Handed to MyRequest so that the reply to the account-list call reaches handleReturnMessage.
	 */
	private MyHandler<MyAccountListActivity> mHandler = new MyHandler<MyAccountListActivity>(
			this);

	@Override
	public void handleReturnMessage(Message msg) {

		// arg1 identifies which request replied, and the inner switch on what selects the outcome.
		switch (msg.arg1) {
		// account list request
		case MyRequest.GET_ACCOUNT_LIST:

			String result = (String) msg.obj;
			MyLogUtil.getInstance("accountlistdebug").print("----------result---------"
							+ result);

			switch (msg.what) {
			case HttpResponseConfig.CONNET_SUCCESS:

				// The list is bound before the dialog is closed, so the user sees the entries as
				// soon as the spinner goes away.
				parseResult(result);
				dismissProgressDialog();

				break;

			case HttpResponseConfig.CONNET_ERROR:

				dismissProgressDialog();
				// On a connection error, the body is read for a server-supplied message, and that
				// message is shown.
				showToast(JsonUtil.getErrorMessage(result));

				break;

			case HttpResponseConfig.SERVER_ERROR:
				dismissProgressDialog();
				showToast("网络异常，请稍候重试！");

				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Each call builds a fresh adapter over the parsed list, replacing whatever list was shown
	 * before.
	 */
	public void parseResult(String result) {
		mList = JsonUtil.getAccountEntityList(result);

		mAdapter = new AccountListAdapter(this, mList,
				R.layout.activity_my_accountlist_item_layout);
		mListView.setAdapter(mAdapter);
		
	}

	@Override
	public void setFullScreen() {

	}

	@Override
	public void setContentLayout() {

		setContentView(R.layout.activity_account_list_layout);
	}

	@Override
	public void dealLogicBeforeInitView(Bundle savedInstanceState) {
		ViewUtils.inject(this);
	}

	@Override
	public void initView() {

		mTitle.setText("账户明细");
		mBackLayout.setOnClickListener(this);

	}

	@Override
	public void dealLogicAfterInitView() {

		// The uid is read right below, so the user info is restored from storage if the
		// application lost it.
		if (MyApplication.userInfo == null) {
			SaveUserInfoUtil.restoreApplicationInfo(this);
		}

		showProgressDialog();
		MyRequest.getAccountList(mHandler, MyApplication.userInfo.getUid(),
				MyApplication.verify);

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
