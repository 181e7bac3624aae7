/*
 * Single-field text editor used for either the nickname or the job. The intent's type extra (1 for
 * nickname, 2 for job) picks the title and hint, and content pre-fills the field. Confirming
 * returns the typed text in a content extra, with a result code tied to the type; back just closes
 * the screen.
 */
package com.bramevel.since.juka.my.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bramevel.since.juka.R;
import com.bramevel.since.juka.framwork.activity.InsideHandlerBaseActivity;

/**
 * 编辑基本信息的其中一个小项
 */
public class EditOneUserInfoActivity extends InsideHandlerBaseActivity {
	@ViewInject(R.id.head_back_layout)
	private RelativeLayout mBackLayout;
	@ViewInject(R.id.head_title)
	private TextView mTitle;
	@ViewInject(R.id.head_sure_layout)
	private RelativeLayout mSureLayout;
	@ViewInject(R.id.head_sure_text)
	private TextView mSureTitle;

	@ViewInject(R.id.edit_one_userinfo_edittext)
	private EditText mEdittext;

	/**
	 * Read from the intent in initView; -1 means no type was given, which leaves the title and
	 * hint as laid out and sets no result on confirm.
	 */
	private int mType = -1;
	@Override
	public void handleReturnMessage(Message msg) {
	}
	@Override
	public void setFullScreen() {
	}
	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_edit_one_userinfo_layout);
	}
	@Override
	public void dealLogicBeforeInitView(Bundle savedInstanceState) {
		ViewUtils.inject(this);
	}
	@Override
	public void initView() {
		mSureLayout.setVisibility(View.VISIBLE);
		mType = getIntent().getIntExtra("type",-1);
		String content = getIntent().getStringExtra("content");
		if(mType==1){
			mTitle.setText("昵称");
			mEdittext.setHint("请输入昵称");
		}else if(mType==2){
			mTitle.setText("工作");
			mEdittext.setHint("请输入工作");
		}
		mSureTitle.setText("确定");
		mEdittext.setText(content);
		mBackLayout.setOnClickListener(this);
		mSureLayout.setOnClickListener(this);
	}
	@Override
	public void dealLogicAfterInitView() {
	}
	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.head_back_layout:
			hideKeyBoard(v);
			finish();
			break;
		case R.id.head_sure_layout:
			hideKeyBoard(v);
			String content = mEdittext.getText().toString();
			Intent intent = new Intent();
			intent.putExtra("content", content);
			// Result code 20001 marks a nickname and 20002 a job, which is how the caller tells
			// the two apart when both use the same request code.
			if(mType==1){
				setResult(20001, intent);
			}else if(mType==2){
				setResult(20002, intent);
			}
			finish();
			break;
		default:
			break;
		}
	}
}
