/*
 * Login screen offering phone-and-password login and WeChat login through ShareSDK. Password login
 * checks the fields and calls LoginRequest.login. WeChat login authorizes with ShareSDK, whose
 * onComplete callback turns the token and user id into JSON and calls LoginRequest.thirdLogin.
 * Both replies arrive through mLoginHandler in handleReturnMessage: msg.arg1 tells which request,
 * and msg.what tells the outcome. On success, user data goes into static MyApplication fields, the
 * login mode is saved in the "loginInfo" preferences, and the next screen opens. Saved password
 * credentials pre-fill the fields on the next launch, and Back must be pressed twice within three
 * seconds to quit.
 */
package com.bramevel.since.juka.login.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bramevel.since.juka.R;
import com.bramevel.since.juka.application.MyApplication;
import com.bramevel.since.juka.framwork.activity.InsideHandlerBaseActivity;
import com.bramevel.since.juka.framwork.config.CommonConfig;
import com.bramevel.since.juka.framwork.config.HttpResponseConfig;
import com.bramevel.since.juka.login.entity.LoginType;
import com.bramevel.since.juka.login.entity.OauthData;
import com.bramevel.since.juka.login.entity.UserInfo;
import com.bramevel.since.juka.login.request.LoginRequest;
import com.bramevel.since.juka.main.NewMainActivity;
import com.bramevel.since.juka.utils.JsonUtil;
import com.bramevel.since.juka.utils.MyLogUtil;
import com.bramevel.since.juka.utils.PhoneCheckUtils;
import com.bramevel.since.juka.utils.ToastUtil;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class LoginActivity extends InsideHandlerBaseActivity implements PlatformActionListener{

	@ViewInject(R.id.login_username_edittext)
	private EditText mUserName;
	@ViewInject(R.id.login_pswd_edittext)
	private EditText mPassWord;
	@ViewInject(R.id.login_button)
	private Button mLoginButton;
	@ViewInject(R.id.login_register_button)
	private TextView mRegisterButton;
	@ViewInject(R.id.login_forget_pswd_button)
	private TextView mForgetPswdButton;
	@ViewInject(R.id.weichat_login)
	private ImageView mWeiChatLogin;
	
	/**
	 * Gson JSON of the WeChat token and user id. It is set in onComplete before thirdLogin is
	 * sent, so it is ready when intoMainByThirdLogin saves it.
	 */
	private String mOauthDataString;
	/**
	 * Set when the WeChat button is clicked, before authorization starts. It is sent as the type
	 * in thirdLogin and saved as "type".
	 */
	private String mThirdLoginType;
	
	/**
	 * Both login requests reply through this handler, which forwards to handleReturnMessage.
	 */
	private final InsideHandlerBaseActivity.MyHandler<LoginActivity> mLoginHandler = new InsideHandlerBaseActivity.MyHandler<LoginActivity>(this);

	@Override
	public void setFullScreen() {
		
		mIsAllowFullScreen = true;
		
	}

	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_login);
		
	}

	@Override
	public void dealLogicBeforeInitView(Bundle savedInstanceState) {
		
		ViewUtils.inject(this);
		
	}

	@Override
	public void initView() {
		
		mLoginButton.setOnClickListener(this);
		mRegisterButton.setOnClickListener(this);
		mForgetPswdButton.setOnClickListener(this);
		mForgetPswdButton.setOnClickListener(this);
		mWeiChatLogin.setOnClickListener(this);
		
	}

	@Override
	public void dealLogicAfterInitView() {
		
		SharedPreferences pref = LoginActivity.this.getSharedPreferences("loginInfo",
				Context.MODE_PRIVATE);
		// Fields are pre-filled only when the saved mode is CUSTOM_LOGIN and both username and
		// password are non-empty. WeChat logins saved by intoMainByThirdLogin store empty
		// credentials, so they leave the fields blank.
		if(pref.contains("login_type")){
			
			int loginType = pref.getInt("login_type", LoginType.UN_LOGIN);
			if(loginType == LoginType.CUSTOM_LOGIN){
				
				String username = pref.getString("username", "");
				String pswd = pref.getString("pswd", "");
				if(!TextUtils.isEmpty(username) && !TextUtils.isEmpty(pswd)){
					
					mUserName.setText(username);
					mPassWord.setText(pswd);
					
				}
				
			}
			
		}
		
	}

	
	@Override
	public void handleReturnMessage(Message msg) {
		
		// arg1 selects which request replied. The inner switch on what then picks success, error
		// or server failure.
		switch (msg.arg1) {
		
		// phone/password login
		case LoginRequest.LOGIN:
			
			String result = (String) msg.obj;
			
			MyLogUtil.getInstance("logindebug").print("--------result--------" + result);
			
			switch (msg.what) {
			case HttpResponseConfig.CONNET_SUCCESS:
				dismissProgressDialog();
				
				parseResult(result);
				break;
			case HttpResponseConfig.CONNET_ERROR:
				dismissProgressDialog();
				
				// An errcode of "80004" gets a fixed toast. Any other code shows the message
				// JsonUtil.getErrorMessage extracts from the body.
				String erroCode = JsonUtil.getKeyFindJsonStr(result, "errcode");
				if("80004".equals(erroCode)){
					showToast("密码错误，请重新输入!");
				}else{
					showToast(JsonUtil.getErrorMessage(result));
				}
				break;
				
			case HttpResponseConfig.SERVER_ERROR:
				dismissProgressDialog();
				showToast("网络异常，请稍候重试！");
				break;
				
			default:
				break;
			}
			break;
			
		// third-party (WeChat) login
		case LoginRequest.THIRD_LOGIN:
			
			String thirdLoginResult = (String) msg.obj;
			MyLogUtil.getInstance("logindebug").print("--------thirdLoginResult--------" + thirdLoginResult);
			
			switch (msg.what) {
			case HttpResponseConfig.CONNET_SUCCESS:
				// Here the reply is parsed before the dialog is dismissed, although parsing may
				// already have started another activity and finished this one.
				parseThirdLoginResult(thirdLoginResult);
				dismissProgressDialog();
				
				break;
			case HttpResponseConfig.CONNET_ERROR:
				dismissProgressDialog();
				
				showToast(JsonUtil.getErrorMessage(thirdLoginResult));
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
	 * Drills from "data" to "account" and maps that to UserInfo. The verify token and like count
	 * are stored in MyApplication before the null check, so they are overwritten even when the
	 * account fails to parse.
	 */
	public void parseResult(String result){
		
		String data = JsonUtil.getKeyFindJsonStr(result, "data");
		
		String account = JsonUtil.getKeyFindJsonStr(data, "account");
		UserInfo userInfo = JsonUtil.toEntity(account, UserInfo.class);
		
		MyApplication.verify = JsonUtil.getKeyFindJsonStr(data, "verify");
		MyApplication.mLikeCount = JsonUtil.getKeyFindJsonStr(data, "like_count");
		
		if(userInfo != null){
			MyApplication.userInfo = userInfo;
			intoMain();
		}else{
			showToast("服务器返回信息异常，请稍候重试！");
		}
		
	}
	
	/**
	 * Saves the username and password as they appear in the fields when the reply arrives, clears
	 * the WeChat entries, and marks CUSTOM_LOGIN. This is what dealLogicAfterInitView pre-fills
	 * next time. commit writes synchronously before the main screen starts.
	 */
	public void intoMain(){
		
		String username = mUserName.getText().toString();
		String pswd = mPassWord.getText().toString();
		SharedPreferences pref = LoginActivity.this.getSharedPreferences("loginInfo",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("username", username);
		editor.putString("pswd", pswd);
		editor.putString("oauth_data", "");
		editor.putString("type", "");
		editor.putInt("login_type", LoginType.CUSTOM_LOGIN);
		editor.commit();
		
		Intent intent = new Intent(LoginActivity.this, NewMainActivity.class);
		startActivity(intent);
		finish();
		
	}
	
	/**
	 * Success is judged by a non-empty uid. MyApplication is only updated in that case, unlike
	 * parseResult, which stores verify and the like count unconditionally.
	 */
	public void parseThirdLoginResult(String result){
		
		UserInfo userInfo = JsonUtil.getUserInfoByWeChatLoginResurn(result);
		String verfy = JsonUtil.getVerfyByWeChatLoginResurn(result);
		String likeCount= JsonUtil.getLikeCountByWeChatLoginResurn(result);
		
		if(!TextUtils.isEmpty(userInfo.getUid())){
			
			MyApplication.userInfo = userInfo;
			MyApplication.verify = verfy;
			MyApplication.mLikeCount = likeCount;
			
			
			intoMainByThirdLogin(userInfo);
			
		}else{
			showToast("服务器返回信息异常，请稍候重试！");
		}
		
	}
	
	/**
	 * Saves the OAuth JSON and type, blanks the stored credentials and marks THIRD_LOGIN. A user
	 * with no mobile number is sent to RegisterActivity with type "checkmobile"; otherwise
	 * NewMainActivity opens. Either way this screen finishes.
	 */
	public void intoMainByThirdLogin(UserInfo userInfo){
		
		SharedPreferences pref = LoginActivity.this.getSharedPreferences("loginInfo",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("username", "");
		editor.putString("pswd", "");
		editor.putString("oauth_data", mOauthDataString);
		editor.putString("type", mThirdLoginType);
		editor.putInt("login_type", LoginType.THIRD_LOGIN);
		editor.commit();
		
		if(TextUtils.isEmpty(userInfo.getMobile())){
			Intent intent = new Intent(this, RegisterActivity.class);
			intent.putExtra("type", "checkmobile");
			startActivity(intent);
			finish();
		}else{
			Intent intent = new Intent(this, NewMainActivity.class);
			startActivity(intent);
			finish();
		}
		
	}


	@Override
	public void onClickEvent(View v) {
		
		switch (v.getId()) {
		case R.id.login_button:
			String username = mUserName.getText().toString();
			String pswd = mPassWord.getText().toString();
			
			// Checks run in order: empty account, account not matching PhoneCheckUtils.isMobileNO,
			// then empty password. The first failure shows a toast and returns before any dialog
			// or request.
			if(TextUtils.isEmpty(username)){
				showToast("帐号不能为空！");
				return;
			}else if(!PhoneCheckUtils.isMobileNO(username)){
				showToast("帐号格式不正确，只能输入手机号！");
				return;
			}
			if(TextUtils.isEmpty(pswd)){
				showToast("密码不能为空！");
				return;
			}
			
			showProgressDialog();
			LoginRequest.login(mLoginHandler, username, pswd, CommonConfig.UMEN_TOKEN);
			
			break;
		case R.id.login_register_button:
			
			Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
			startActivity(intent);
			
			break;
			
		case R.id.login_forget_pswd_button:
			
			// Password recovery reuses RegisterActivity and is told apart only by the "pswd" type
			// extra. Plain registration passes no extra.
			Intent forgetPswdIntent= new Intent(LoginActivity.this, RegisterActivity.class);
			forgetPswdIntent.putExtra("type", "pswd");
			startActivity(forgetPswdIntent);
			
			break;
			
		case R.id.weichat_login:
			
			// This dialog is dismissed by onError, by onCancel, or by the third-login reply in
			// handleReturnMessage.
			showProgressDialog();
			
			Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
			
			mThirdLoginType = LoginType.THIRD_LOGIN_FLAG_BY_WECHAT;
			
			authorize(wechat);
			
			break;

		default:
			break;
		}
		
		
	}
	
	public void authorize(Platform plat) {
        if (plat == null) {
            return;
        }
        // Any existing authorization is removed, so every WeChat login goes through a fresh
        // authorization.
        if(plat.isValid()) {
        	plat.removeAccount();
        }
        plat.setPlatformActionListener(this);
        plat.SSOSetting(false);
        // Asks ShareSDK for the user's own profile. The result comes back to this activity's
        // onComplete, onError or onCancel because of the listener set above.
        plat.showUser(null);
    }

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		
		// Token and user id come from ShareSDK's stored platform data, not from the res map.
		String token = platform.getDb().getToken();
		String uid = platform.getDb().getUserId();
		
		OauthData oauthData = new OauthData(token, uid);
		mOauthDataString = new Gson().toJson(oauthData);
		
		MyLogUtil.getInstance("WeChatLoginDebug").print("---onComplete()---uid-------" + uid);
		MyLogUtil.getInstance("WeChatLoginDebug").print("---onComplete()---action-------" + action);
		
		// Only the user-info action sends the server login. Other actions just rebuild
		// mOauthDataString.
		if(action == Platform.ACTION_USER_INFOR){
			
			LoginRequest.thirdLogin(mLoginHandler, mOauthDataString, mThirdLoginType);
			
		}
		
	}

	/**
	 * Only three WeChat exception types, matched by simple class name, produce a toast. Any other
	 * error just closes the dialog silently.
	 */
	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		
		dismissProgressDialog();
		
		MyLogUtil.getInstance("WeChatLogindebug").print("---onError()---throwable-------" + throwable);
		
		String className = throwable.getClass().getName();
		String canonicalName = throwable.getClass().getCanonicalName();
		String simpleName = throwable.getClass().getSimpleName();
		
		MyLogUtil.getInstance("WeChatLogindebug").print("---onError()---msg1-------" + className);
		MyLogUtil.getInstance("WeChatLogindebug").print("---onError()---msg2-------" + canonicalName);
		MyLogUtil.getInstance("WeChatLogindebug").print("---onError()---mag3-------" + simpleName);
		
		if( "WechatClientNotExistException".equals(simpleName)||
			"WechatTimelineNotSupportedException".equals(simpleName)||
			"WechatFavoriteNotSupportedException".equals(simpleName)){
			MyLogUtil.getInstance("WeChatLogindebug").print("---onError()---WechatClientNotExistException is happen-------");
			
			// The toast is posted with runOnUiThread, so it runs on the UI thread whichever thread
			// delivered the callback.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					showToast("您好，您还没有安装微信客户端，无法使用微信登录功能");
				}
			});
			
			
		}
		
	}

	@Override
	public void onCancel(Platform platform, int action) {
		
		dismissProgressDialog();
		
		MyLogUtil.getInstance("WeChatLogindebug").print("---onCancel()---action-------" + action);
		
	}
	
	
	/**
	 * Static, so it is shared by every instance of this activity. It is cleared by the timer
	 * scheduled in exitByTwoClick.
	 */
	private static boolean isExit = false;

	
	/**
	 * Returns false for every key. Back triggers the double-press check, and other keys fall
	 * through unhandled.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
        if (keyCode == KeyEvent.KEYCODE_BACK) {  
        	exitByTwoClick();
            return false;  
        } else {  
            return false;  
        }  
    }
	
	/**
	 * The first press sets isExit and schedules a reset after 3000 ms. A second press while it is
	 * still set finishes the screen and ends the process. For example, presses at 0 s and 2 s
	 * exit, while presses at 0 s and 4 s just show the toast again.
	 */
	public void exitByTwoClick(){
		
		if (!isExit) {
			isExit = true;
			ToastUtil.showToastShort(LoginActivity.this, "再按一次回退键退出聚咖！");
			Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
				}
			}, 3000); // 3秒后重置退出标记
		} else {
			finish();
			System.exit(0);// 退出程序
		}
		
	}
	
}
