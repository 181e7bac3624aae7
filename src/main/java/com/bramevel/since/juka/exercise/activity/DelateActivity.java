/*
 * Lets the user report either an activity or another user, picking the target from the launching
 * Intent's extras. The Intent's "delatetype" selects the mode: 0 sends the typed reason with the
 * "gameid" extra, and 1 sends it with the "targetuid" extra. Both send through ExerciseRequest
 * with mHandler. handleReturnMessage routes each reply by its request id in arg1 and its outcome
 * in what. On success it shows a toast and closes the screen; on failure it dismisses the progress
 * dialog and stays open so the user can retry.
 */
package com.bramevel.since.juka.exercise.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bramevel.since.juka.R;
import com.bramevel.since.juka.application.MyApplication;
import com.bramevel.since.juka.exercise.request.ExerciseRequest;
import com.bramevel.since.juka.framwork.activity.InsideHandlerBaseActivity;
import com.bramevel.since.juka.framwork.config.HttpResponseConfig;
import com.bramevel.since.juka.utils.JsonUtil;
import com.bramevel.since.juka.utils.MyLogUtil;
import com.bramevel.since.juka.utils.SaveUserInfoUtil;

/**
 * @Describe 举报
 */
public class DelateActivity extends InsideHandlerBaseActivity {

	@ViewInject(R.id.head_back_layout)
	private RelativeLayout mBack;// 返回
	@ViewInject(R.id.head_title)
	private TextView mTitle;// 标题
	
	@ViewInject(R.id.head_sure_layout)
	private RelativeLayout mDelateLayout;// 确定
	@ViewInject(R.id.head_sure_text)
	private TextView mDelateText;// 确定
	@ViewInject(R.id.delate_reason_edittext)
	private EditText mReasonText;// 举报原因
	
	/**
	 * Defaults to -1 when the extra is missing; any value other than 0 or 1 makes the confirm
	 * button log an error and send no request.
	 */
	private int mDelateType = -1;// 0:举报活动;1:举报用户
	private String mTargetUid;// 被举报用户的ID
	private int mGameId;// 被举报的活动ID
	
	/**
	 * Passed to both ExerciseRequest calls in onClickEvent.
	 */
	private MyHandler<DelateActivity> mHandler = new MyHandler<DelateActivity>(this);
	
	/**
	 * arg1 tells which request replied and what tells how it ended; a reply whose arg1 or what
	 * matches no case is ignored and leaves the progress dialog showing.
	 */
	public void handleReturnMessage(Message msg) {
		switch (msg.arg1) {
		case ExerciseRequest.DELATE_EXERCISE:// 举报活动结果
			String delateExerciseResult = (String)msg.obj;
			MyLogUtil.getInstance("delatedebug").print("-------------delateExerciseResult-----------" + delateExerciseResult);
			switch (msg.what) {
			case HttpResponseConfig.CONNET_SUCCESS:// 请求成功
				// The parse method shows the toast and calls finish before the dialog is dismissed
				// here; the response body itself is only logged.
				parseDelateExeriseResult(delateExerciseResult);
				dismissProgressDialog();
				break;
			case HttpResponseConfig.CONNET_ERROR:// 服务器异常
				dismissProgressDialog();
				String delateExerciseErrorcode = JsonUtil.getKeyFindJsonStr(delateExerciseResult, "errcode");
				// An errcode of "20013" gets its own already-reported toast; any other code shows
				// the message JsonUtil.getErrorMessage pulls from the body.
				if ("20013".equals(delateExerciseErrorcode))
					showToast("该活动已经举报过");
				else
					showToast(JsonUtil.getErrorMessage(delateExerciseResult));
				break;
			case HttpResponseConfig.SERVER_ERROR:// 网络异常
				dismissProgressDialog();
				showToast("网络异常，请稍候重试！");
				break;
			}
			break;
		case ExerciseRequest.DELATE_USERINFO:// 举报用户结果
			String delateUserResult = (String)msg.obj;
			MyLogUtil.getInstance("delatedebug").print("-------------delateUserResult-----------" + delateUserResult);
			switch (msg.what) {
			case HttpResponseConfig.CONNET_SUCCESS:// 请求成功
				parseDelateUserResult(delateUserResult);
				dismissProgressDialog();
				break;
			case HttpResponseConfig.CONNET_ERROR:// 服务器异常
				dismissProgressDialog();
				String delateUserResultErrorcode = JsonUtil.getKeyFindJsonStr(delateUserResult, "errcode");
				if ("20013".equals(delateUserResultErrorcode))
					showToast("该用户已经举报过");
				else
					showToast(JsonUtil.getErrorMessage(delateUserResult));
					
				break;
			case HttpResponseConfig.SERVER_ERROR:// 网络异常
				dismissProgressDialog();
				showToast("网络异常，请稍候重试！");
				break;
			}
			break;
		}
	}
	
	/**
	 * @Describe 解析举报活动结果
	 * @param result 请求结果
	 */
	public void parseDelateExeriseResult(String result) {
		showToast("举报活动成功！");
		hideKeyBoard(mReasonText);
		finish();
	}
	
	/**
	 * @Describe 解析举报用户结果
	 * @param result 请求结果
	 */
	public void parseDelateUserResult(String result) {
		showToast("举报用户信息成功！");
		hideKeyBoard(mReasonText);
		finish();
	}
	
	public void setFullScreen() {}

	public void setContentLayout() {
		setContentView(R.layout.activity_delate_layout);
	}

	public void dealLogicBeforeInitView(Bundle savedInstanceState) {
		ViewUtils.inject(this);
		// OtherUserInfoActivity launches this with delatetype 1 and a targetuid but no gameid, so
		// mGameId stays -1 and only the user branch can run.
		mDelateType = getIntent().getIntExtra("delatetype", -1);
		mTargetUid = getIntent().getStringExtra("targetuid");
		mGameId = getIntent().getIntExtra("gameid", -1);
		MyLogUtil.getInstance("delatedebug").print("----------mDelateType---------" + mDelateType);
		MyLogUtil.getInstance("delatedebug").print("----------mTargetUid---------" + mTargetUid);
		MyLogUtil.getInstance("delatedebug").print("----------mGameId---------" + mGameId);
	}

	public void initView() {
		mBack.setOnClickListener(this);// 返回
		mDelateLayout.setVisibility(View.VISIBLE);// 确定
		mDelateLayout.setOnClickListener(this);// 确定
		mDelateText.setText("确定");// 确定
		mTitle.setText("举报");// 标题
	}

	public void dealLogicAfterInitView() {}

	public void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.head_back_layout:// 返回
			hideKeyBoard(view);
			finish();
			break;
		case R.id.head_sure_layout:// 确定
			// Reloads the saved login before getUid is read below, since MyApplication.userInfo
			// may have been cleared.
			if (MyApplication.userInfo == null)
				SaveUserInfoUtil.restoreApplicationInfo(this);
			
			String reason = mReasonText.getText().toString();
			// Only a null or zero-length reason is rejected; a reason of spaces alone is sent.
			if (TextUtils.isEmpty(reason)) {
				showToast("举报原因不能为空！");
				return;
			}
			
			// The progress dialog is shown only in the two sending branches, so the default branch
			// never leaves a dialog open.
			switch (mDelateType) {
			case 0:// 举报活动
				showProgressDialog();
				ExerciseRequest.delateExercise(mHandler, MyApplication.userInfo.getUid(), mGameId , reason, MyApplication.verify);
				break;
			case 1:// 举报用户
				showProgressDialog();
				ExerciseRequest.delateUserInfo(mHandler, MyApplication.userInfo.getUid(), mTargetUid , reason, MyApplication.verify);
				break;
			default:
				Log.e("ERROR", "所传参数举报类型不正确！");
				break;
			}
			break;
		}
	}

}
