/*
 * Collects feedback text from the input field and sends it as a user reply on the default
 * conversation of a Umeng FeedbackAgent, with the current user's mobile number stored as contact
 * info. initView creates the agent and wires the header buttons. A submit click checks the text,
 * fetches the conversation, stores contact info, appends the reply, shows a progress dialog and
 * syncs. The sync listener's send callback closes the dialog and keyboard, shows a thank-you toast
 * and finishes the screen; developer replies are ignored.
 */
package com.bramevel.since.juka.my.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;
import com.umeng.fb.model.UserInfo;
import com.bramevel.since.juka.R;
import com.bramevel.since.juka.application.MyApplication;
import com.bramevel.since.juka.framwork.activity.InsideHandlerBaseActivity;
import com.bramevel.since.juka.utils.MyLogUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedBackActivty extends InsideHandlerBaseActivity {

	@ViewInject(R.id.head_title)
	private TextView mTitle;

	@ViewInject(R.id.head_back_layout)
	private RelativeLayout mBackLayout;

	@ViewInject(R.id.head_sure_layout)
	private RelativeLayout mSureLayout;

	@ViewInject(R.id.head_sure_text)
	private TextView mSureText;

	@ViewInject(R.id.feedback_edittext)
	private TextView mEdittext;

	private FeedbackAgent mAgent;

	private Conversation mConversation;

	@Override
	public void handleReturnMessage(Message msg) {

	}

	@Override
	public void setFullScreen() {

	}

	@Override
	public void setContentLayout() {

		setContentView(R.layout.actovity_feedback_layout);

	}

	@Override
	public void dealLogicBeforeInitView(Bundle savedInstanceState) {

		ViewUtils.inject(this);

	}

	@Override
	public void initView() {

		// The agent is created here and used later by onClickEvent and setUserInfo, so a submit
		// click before initView has run would have no agent.
		mAgent = new FeedbackAgent(this);
		mSureLayout.setVisibility(View.VISIBLE);
		mTitle.setText("意见反馈");
		mSureText.setText("提交");
		// The activity is the click listener for both header areas, and onClickEvent tells them
		// apart by view id.
		mBackLayout.setOnClickListener(this);
		mSureLayout.setOnClickListener(this);

	}

	@Override
	public void dealLogicAfterInitView() {

	}

	@Override
	public void onClickEvent(View view) {

		switch (view.getId()) {
		case R.id.head_back_layout:

			finish();
			hideKeyBoard(view);

			break;
		case R.id.head_sure_layout:

			// TextUtils.isEmpty only rejects null or zero-length text, so input made only of
			// spaces is still submitted.
			String content = mEdittext.getText().toString();
			if (TextUtils.isEmpty(content)) {

				showToast("提交内容不能为空！");

			} else {

				// Order matters: fetch the conversation, store contact info on the agent, append
				// the reply, and only then sync.
				mConversation = mAgent.getDefaultConversation();
				setUserInfo();

				mConversation.addUserReply(content);
				showProgressDialog();
				sync(view);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Reuses the agent's existing UserInfo and contact map when present, or creates new ones. It
	 * writes the mobile number under the "plain" key, replacing any earlier value there.
	 * MyApplication.userInfo must already be set when this runs.
	 */
	public void setUserInfo() {
		UserInfo info = mAgent.getUserInfo();
		if (info == null) {
			info = new UserInfo();
		}
		Map<String, String> contact = info.getContact();
		if (contact == null) {
			contact = new HashMap<String, String>();
		}
		contact.put("plain", MyApplication.userInfo.getMobile());
		info.setContact(contact);
		mAgent.setUserInfo(info);
	}

	/**
	 * The clicked view is captured so the keyboard can be hidden from inside the sync callback.
	 */
	private void sync(final View view) {
		mConversation.sync(new SyncListener() {
			@Override
			public void onSendUserReply(List<Reply> replyList) {

				// Only this send callback dismisses the progress dialog and closes the screen.
				dismissProgressDialog();
				hideKeyBoard(view);
				MyLogUtil.getInstance("feedbakdebug").print(
						"----onSendUserReply----replyList---------" + replyList);
				showToast("反馈成功，感谢您的意见反馈，您的支持是我的动力！");
				finish();
			}

			@Override
			public void onReceiveDevReply(List<Reply> replyList) {

			}
		});
	}
}
