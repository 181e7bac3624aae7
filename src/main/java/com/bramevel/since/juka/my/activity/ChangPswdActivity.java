/*
 * Password change screen: it injects its views, titles the header and sends back-button and
 * change-button clicks to onClickEvent. changePswd reads the old, new and confirm fields, and
 * shows a toast when the old one is empty.
 */
package com.bramevel.since.juka.my.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bramevel.since.juka.R;
import com.bramevel.since.juka.framwork.activity.InsideHandlerBaseActivity;

public class ChangPswdActivity extends InsideHandlerBaseActivity{
	@ViewInject(R.id.head_back_layout)
	private RelativeLayout mBackLayout;
	@ViewInject(R.id.head_title)
	private TextView mTitle;
	@ViewInject(R.id.chang_pswd_formal_pswd_edittext)
	private EditText mFormalPswdEdittext;
	@ViewInject(R.id.chang_pswd_new_pswd_edittext)
	private EditText mNewPswdEdittext;
	@ViewInject(R.id.chang_pswd_sure_pswd_edittext)
	private EditText mSurePswdEdittext;
	@ViewInject(R.id.chang_pswd_button)
	private Button mChangePswdButton;
	
	@Override
	public void setFullScreen() {
	}

	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_change_pswd_with_formal_pswd);
	}

	@Override
	public void dealLogicBeforeInitView(Bundle savedInstanceState) {
		// Views are used here rather than in initView, so the fields are injected first.
		ViewUtils.inject(this);
		mTitle.setText("修改密码");
		mBackLayout.setOnClickListener(this);
		mChangePswdButton.setOnClickListener(this);
	}

	@Override
	public void initView() {
		
	}

	@Override
	public void dealLogicAfterInitView() {
		
	}

	@Override
	public void onClickEvent(View v) {
		// The back layout closes the screen and hides the keyboard for the clicked view; every
		// other id falls through to default and is ignored.
		switch (v.getId()) {
		case R.id.head_back_layout:
			finish();
			hideKeyBoard(v);
			break;

		default:
			break;
		}
	}

	@Override
	public void handleReturnMessage(Message msg) {
		
	}

	public void changePswd(){
		// Text is read from each Editable when changePswd runs, so it reflects what is typed at
		// that moment; an empty old password shows a toast and skips reading the other two fields.
		String formalPswd = mFormalPswdEdittext.getText().toString();
		if(TextUtils.isEmpty(formalPswd))
		{
			showToast("");
		}else{
			String newPswd = mNewPswdEdittext.getText().toString();
			String surePswd = mSurePswdEdittext.getText().toString();
		}
	}
}
