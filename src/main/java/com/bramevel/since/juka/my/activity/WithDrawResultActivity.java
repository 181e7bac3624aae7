/*
 * Shows a withdrawal-success screen. Both ways out, the system back key and the header back
 * button, set result code 6003 with an empty intent and then finish, so the calling activity
 * receives the same result either way.
 */
package com.bramevel.since.juka.my.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bramevel.since.juka.R;
import com.bramevel.since.juka.framwork.activity.InsideHandlerBaseActivity;

public class WithDrawResultActivity extends InsideHandlerBaseActivity{
	@ViewInject(R.id.head_title) private TextView mTitle;
	@ViewInject(R.id.head_back_layout) private RelativeLayout mBackLayout;
	
	
	
	@Override
	public void handleReturnMessage(Message message) {
		
	}

	@Override
	public void setFullScreen() {
		
	}

	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_withdraw_result_layout);
	}

	@Override
	public void dealLogicBeforeInitView(Bundle savedInstanceState) {
		ViewUtils.inject(this);
	}

	@Override
	public void initView() {
		mTitle.setText("提现成功");
		mBackLayout.setOnClickListener(this);
	}

	@Override
	public void dealLogicAfterInitView() {
		
	}
	
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		// The caller's onActivityResult must test for 6003; keep this value in step with the one
		// in onClickEvent.
		setResult(6003, intent);
		finish();
	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.head_back_layout:
			// Mirrors onBackPressed so the header button returns the same result as the system
			// back key.
			Intent intent = new Intent();
			setResult(6003, intent);
			finish();
			break;
		}
	}
}
