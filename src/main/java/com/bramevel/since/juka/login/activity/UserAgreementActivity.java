/*
 * Shows a screen with a fixed title and the text of the bundled asset user_agreement.txt, and
 * closes when the header's back area is tapped.
 */
package com.bramevel.since.juka.login.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bramevel.since.juka.R;
import com.bramevel.since.juka.framwork.activity.InsideHandlerBaseActivity;
import com.bramevel.since.juka.utils.AssertsUtil;

public class UserAgreementActivity extends InsideHandlerBaseActivity {
	
	@ViewInject(R.id.head_back_layout)//回退
	private RelativeLayout mBackLayout;
	
	@ViewInject(R.id.head_title)
	private TextView mTitle;//标题
	
	@ViewInject(R.id.user_aggrement_textview)
	private TextView mAgreeMentContent;

	@Override
	public void setFullScreen() {
	}

	@Override
	public void setContentLayout() {
		setContentView(R.layout.acitvity_user_aggrement_layout);
	}

	@Override
	public void dealLogicBeforeInitView(Bundle savedInstanceState) {
		// Fills the @ViewInject fields below from the layout; initView dereferences them, so this
		// injection must happen before it or they are still null.
		ViewUtils.inject(this);
	}

	@Override
	public void initView() {
		mTitle.setText("聚咖用户协议");
		mBackLayout.setOnClickListener(this);
		// The agreement text is read from the app's assets, not fetched from the network.
		String content = AssertsUtil.getFromAssets(this, "user_agreement.txt");
		mAgreeMentContent.setText(content);
	}

	@Override
	public void dealLogicAfterInitView() {

	}

	@Override
	public void handleReturnMessage(Message msg) {
		
	}

	@Override
	public void onClickEvent(View v) {
		// Only the back area is registered as a click source in initView, so any other id falls
		// through unhandled.
		switch (v.getId()) {
		case R.id.head_back_layout:// 返回键
			finish();
			break;
		}
	}
}
