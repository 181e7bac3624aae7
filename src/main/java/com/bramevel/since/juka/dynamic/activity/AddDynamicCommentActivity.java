/*
 * Lets the user type a comment on a dynamic post, send it, and hand the new comment back to the
 * caller. onCreate reads the post's identifiers from the launching intent and wires the views.
 * Tapping send stores the text and starts DynamicRequest.releaseComment. The reply arrives as a
 * Message on MyNewHandler and is routed to handleReturnMessage. On success, parseResult combines
 * the server's comment_id with the stored intent values, the user and the city into a DanmuEntity,
 * returns it with result code 4002, and finishes.
 */
package com.bramevel.since.juka.dynamic.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.bramevel.since.juka.R;
import com.bramevel.since.juka.application.MyApplication;
import com.bramevel.since.juka.dynamic.request.DynamicRequest;
import com.bramevel.since.juka.exercise.entity.CharEdittextWatcher;
import com.bramevel.since.juka.framwork.config.HttpResponseConfig;
import com.bramevel.since.juka.utils.JsonUtil;
import com.bramevel.since.juka.utils.MyLogUtil;
import com.bramevel.since.juka.utils.SaveUserInfoUtil;
import com.bramevel.since.juka.utils.ToastUtil;
import com.bramevel.since.juka.view.damnu.DanmuEntity;
import com.bramevel.since.juka.view.googleprogressbar.GoogleProgressBar;

import java.lang.ref.WeakReference;

public class AddDynamicCommentActivity extends Activity implements View.OnClickListener{

	@ViewInject(R.id.dynamic_add_comment_layout)
	private View mLayout;
	@ViewInject(R.id.dynamic_comment_add_button)
	private TextView mSendButton;
	
	@ViewInject(R.id.dynamic_comment_edittext)
    private EditText mCommentEdittext;
	
	@ViewInject(R.id.google_progress)
	private GoogleProgressBar mProgress;
	
	/**
	 * Receives the releaseComment reply and forwards it to handleReturnMessage on this activity.
	 */
	private final MyNewHandler mHandler = new MyNewHandler(this);
	/**
	 * Position and index come from the intent, defaulting to -1, and are only echoed back in the
	 * result intent.
	 */
	private int mPosition;
	private int mIndex;
	private String mNewsId;
	private int mGameId;
	private String mUid;
	private String mPic;
	/**
	 * Holds the text captured when send was tapped; parseResult puts this value, not the current
	 * EditText contents, into the returned entity.
	 */
	private String mComment;

	public static class MyNewHandler extends Handler {
		/**
		 * Held weakly so a reply that arrives after the activity is gone does not keep it in
		 * memory; handleMessage then drops such a reply.
		 */
		final WeakReference<AddDynamicCommentActivity> mActivity;

		public MyNewHandler(AddDynamicCommentActivity activity) {
			this.mActivity = new WeakReference<AddDynamicCommentActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			AddDynamicCommentActivity activity = mActivity.get();
			if (activity != null) {
				activity.handleReturnMessage(msg);
			}
		}
	}
	/**
	 * Only replies tagged RELEASE_COMMENTS_ARG1 in arg1 are handled; msg.what carries the outcome
	 * and msg.obj the response string. Both failure branches hide the progress bar and leave the
	 * screen open for another attempt, while success hides it in parseResult.
	 */
	public void handleReturnMessage(Message msg) {
		switch (msg.arg1) {
		case DynamicRequest.RELEASE_COMMENTS_ARG1: {
			String result = (String) msg.obj;
			MyLogUtil.getInstance("AddDynamicCommentActivity").print("---------result-------" + result);
			switch (msg.what) {
			case HttpResponseConfig.CONNET_ERROR:
				ToastUtil.showToastShort(this, JsonUtil.getErrorMessage(result));
				mProgress.setVisibility(View.GONE);
				break;
			case HttpResponseConfig.CONNET_SUCCESS:
				parseResult(result);
				break;
			case HttpResponseConfig.SERVER_ERROR:
				ToastUtil.showToastShort(this, "网络异常，请稍候重试！");
				mProgress.setVisibility(View.GONE);
				break;
			}
		}
			break;
		}
	}
	
	public void parseResult(String result){
		// Only comment_id is read from the reply's data object; every other field of the entity
		// comes from the intent extras, the stored comment text and the application's user and
		// city.
		String data = JsonUtil.getKeyFindJsonStr(result, "data");
		String comment_id = JsonUtil.getKeyFindJsonStr(data, "comment_id");
		
		DanmuEntity danmuEntity = new DanmuEntity();
		danmuEntity.setComment_id(comment_id);
		danmuEntity.setNews_id(mNewsId);
		danmuEntity.setPic(mPic);
		danmuEntity.setAvatar(MyApplication.userInfo.getAvatar());
		danmuEntity.setUid(mUid);
		danmuEntity.setGame_id(mGameId);
		danmuEntity.setCommentator(MyApplication.userInfo.getUid());
		danmuEntity.setContent(mComment);
		danmuEntity.setCity_id(MyApplication.mCity.getCode());
		danmuEntity.setCity_name(MyApplication.mCity.getCity());
		
		Intent intent = new Intent();
		intent.putExtra("danmuentity", danmuEntity);
		intent.putExtra("position", mPosition);
		intent.putExtra("index", mIndex);
		
		// The caller receives result code 4002 with extras danmuentity, position and index;
		// backing out or tapping the outer layout finishes without a result being set here.
		setResult(4002, intent);
		ToastUtil.showToastShort(this, "发布评论成功");
		mProgress.setVisibility(View.GONE);
		finish();
		hideKeyBoard(mCommentEdittext);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The translucent status bar and its tint are applied only on API levels from KITKAT up
		// to, but not including, LOLLIPOP.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			SystemBarTintManager manager = new SystemBarTintManager(this);
			manager.setStatusBarTintEnabled(true);
			manager.setStatusBarTintResource(R.color.head_bg_color);
		}
		setContentView(R.layout.activity_dynamic_add_comment_layout);
		// Binds the ViewInject fields after setContentView, so the listeners below attach to real
		// views.
		ViewUtils.inject(this);
		Intent intent = getIntent();
		mPosition = intent.getIntExtra("position", -1);
		mIndex = intent.getIntExtra("index", -1);
		mGameId = intent.getIntExtra("game_id", -1);
		mNewsId = intent.getStringExtra("news_id");
		mUid = intent.getStringExtra("uid");
		mPic = intent.getStringExtra("pic");
		mLayout.setOnClickListener(this);
		mSendButton.setOnClickListener(this);
		// The watcher is given the EditText, a limit of 30 and the message to show when the
		// comment goes over that length.
		mCommentEdittext.addTextChangedListener(new CharEdittextWatcher(mCommentEdittext, 30, this, "评论内容不能超过30个字符"));
		mCommentEdittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returns true only for hardware Enter key events, which consumes them; soft
				// keyboard actions fall through unhandled.
				boolean handle = false;
				// event is null for soft keyboard action keys
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					// Enter is consumed on both down and up, but the toast is limited to
					// ACTION_DOWN, so each press shows it once.
					if(event.getAction() == KeyEvent.ACTION_DOWN)  
			        {  
						ToastUtil.showToastShort(AddDynamicCommentActivity.this, "活动地址不能输入换行符");
			        }
					handle = true;
				}
				return handle; 
			}
		});
	}
	
	/**
	 * Hides the soft keyboard using the EditText's window token before finishing.
	 */
	public void onBackPressed() {
        hideKeyBoard(mCommentEdittext);
        finish();  
    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the outer layout dismisses the screen the same way back does, without setting a
		// result.
		case R.id.dynamic_add_comment_layout:
			finish();
			hideKeyBoard(v);
			break;
		case R.id.dynamic_comment_add_button:
			mComment = mCommentEdittext.getText().toString();
			// Empty text only shows a toast; no request is sent.
			if(!TextUtils.isEmpty(mComment)){
				// User info is restored from saved storage first if the application lost it,
				// because the request reads the uid from it.
				if(MyApplication.userInfo == null){
					SaveUserInfoUtil.restoreApplicationInfo(this);
				}
				// The progress bar stays visible until handleReturnMessage or parseResult hides
				// it.
				mProgress.setVisibility(View.VISIBLE);
				DynamicRequest.releaseComment(mHandler, MyApplication.userInfo.getUid(), mNewsId, mPic, mUid, mGameId,  mComment, MyApplication.mCity.getCode(), MyApplication.mCity.getCity(), MyApplication.verify);
			}else{
				ToastUtil.showToastShort(this, "评论内容不能为空");
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * 使输入法关闭
	 */
	public void hideKeyBoard(View v) {
		((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(v.getWindowToken(), 0); // 强制隐藏键盘
	}
	
}
