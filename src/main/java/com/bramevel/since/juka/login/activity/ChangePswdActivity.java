/*
 * Screen where the user sets a new password for the phone number passed in the launching intent's
 * "phone" extra. The base activity's lifecycle hooks run in order: view injection and reading the
 * extra, then title and click wiring. The confirm button checks both password fields and sends
 * LoginRequest.changePswd through a MyHandler bound to this activity. Replies come back in
 * handleReturnMessage, where success closes the screen and failures show a toast.
 */
package com.bramevel.since.juka.login.activity;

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
import com.bramevel.since.juka.framwork.config.HttpResponseConfig;
import com.bramevel.since.juka.login.request.LoginRequest;
import com.bramevel.since.juka.utils.JsonUtil;
import com.bramevel.since.juka.utils.MyLogUtil;

public class ChangePswdActivity extends InsideHandlerBaseActivity{

	
	@ViewInject(R.id.head_back_layout)
	private RelativeLayout mBack;
	@ViewInject(R.id.head_title)
	private TextView mTitle;
	@ViewInject(R.id.change_pswd_first_pswd_edittext)
	private EditText mFirstPswd;
	@ViewInject(R.id.change_pswd_second_pswd_edittext)
	private EditText mSecondPswd;
	@ViewInject(R.id.change_pswd_button)
	private Button mSureButton;

	/**
	 * Read once in dealLogicBeforeInitView. If the extra is absent it stays null and is passed as
	 * it is to changePswd.
	 */
	private String mPhone;
	
	/**
	 * Request replies posted to this handler reach handleReturnMessage on this activity.
	 */
	private final InsideHandlerBaseActivity.MyHandler<ChangePswdActivity> mHandlerReference = new InsideHandlerBaseActivity.MyHandler<ChangePswdActivity>(this);
	
	@Override
	public void setFullScreen() {

		
	}

	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_change_pswd);
		
	}

	@Override
	public void dealLogicBeforeInitView(Bundle savedInstanceState) {
		
		// Injection must happen here, before initView, or the annotated view fields would still be
		// null when listeners are attached.
		ViewUtils.inject(this);
		mPhone = getIntent().getStringExtra("phone");
		
	}

	@Override
	public void initView() {
		
		mTitle.setText("修改密码");
		
		mBack.setOnClickListener(this);
		mSureButton.setOnClickListener(this);
		
	}

	@Override
	public void dealLogicAfterInitView() {
		
		
	}

	
	@Override
	public void handleReturnMessage(Message msg) {
		// Every reply is treated as carrying a String body and is logged before the outcome is
		// checked.
		String changePswdResult = (String) msg.obj;
		MyLogUtil.getInstance("changePswdDebug").print("--------result--------" + changePswdResult);
		
		// Each handled outcome dismisses the progress dialog. Any other what code is ignored and
		// leaves the dialog showing.
		switch (msg.what) {
		case HttpResponseConfig.CONNET_SUCCESS:
			showToast("密码修改成功！");
			dismissProgressDialog();
			finish();
			
			break;
		case HttpResponseConfig.CONNET_ERROR:
			dismissProgressDialog();
			showToast(JsonUtil.getErrorMessage(changePswdResult));
			
			break;
			
		case HttpResponseConfig.SERVER_ERROR:
			dismissProgressDialog();
			showToast("网络异常，请稍候重试！");
			break;

		default:
			break;
		}
		
	}


	@Override
	public void onClickEvent(View v) {
		
		switch (v.getId()) {
		case R.id.head_back_layout:
			
			hideKeyBoard(v);
			finish();
			
			break;
		case R.id.change_pswd_button:
			
			String firstPswd = mFirstPswd.getText().toString();
			if(TextUtils.isEmpty(firstPswd)){
				showToast("密码不能为空！");
				return;
			}
			String secondPswd = mSecondPswd.getText().toString();
			// An empty second field and a mismatch both fall through to the same toast. For
			// example, "abc" and "abd" give the mismatch message, and no request is sent.
			if(!TextUtils.isEmpty(secondPswd) && secondPswd.equals(firstPswd)){
				
				hideKeyBoard(v);
				LoginRequest.changePswd(mHandlerReference, mPhone, firstPswd);
				// The dialog is shown after the request is queued and is closed by
				// handleReturnMessage.
				showProgressDialog();
				
			}else{
				showToast("两次输入的密码不一致！");
				return;
				
			}
			
			break;

		default:
			break;
		}
		
		
	}


}
