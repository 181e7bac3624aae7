/*
 * Settings screen that routes each tapped row to an action. The base class hooks set the layout
 * and run annotation-driven view injection, then initView registers this activity as the click
 * listener for every row, and onClickEvent dispatches on the view id. The rows clear caches, open
 * the about and feedback screens, open password change with the user's mobile number, check for an
 * update behind a progress dialog, or log out. Logging out wipes the saved login preferences and
 * returns to the login screen.
 */
package com.bramevel.since.juka.my.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.afollestad.materialdialogs.MaterialDialog;
import com.baidu.autoupdatesdk.AppUpdateInfo;
import com.baidu.autoupdatesdk.AppUpdateInfoForInstall;
import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.CPCheckUpdateCallback;
import com.baidu.autoupdatesdk.UICheckUpdateCallback;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bramevel.since.juka.R;
import com.bramevel.since.juka.application.MyApplication;
import com.bramevel.since.juka.framwork.activity.InsideHandlerBaseActivity;
import com.bramevel.since.juka.login.activity.ChangePswdActivity;
import com.bramevel.since.juka.login.activity.LoginActivity;
import com.bramevel.since.juka.utils.FileUtils;

import java.io.File;

public class SettingActivity extends InsideHandlerBaseActivity{
	@ViewInject(R.id.head_title) private TextView mTitle;
	@ViewInject(R.id.head_back_layout) private RelativeLayout mBackLayout;
	@ViewInject(R.id.setting_clear_cache) private TextView mClearCache;
	@ViewInject(R.id.setting_about_us) private TextView mAboutUs;
	@ViewInject(R.id.setting_feedback) private TextView mFeedBack;
	@ViewInject(R.id.setting_login_out_button) private Button mLoginOut;
	@ViewInject(R.id.setting_change_pswd) private TextView mChangePswd;
	@ViewInject(R.id.setting_update) private TextView mSettingUpdate;
	/**
	 * Update-check progress dialog, shared between the click handler and the SDK callbacks that
	 * later dismiss it; each tap on the update row replaces it with a new one.
	 */
	private MaterialDialog dialog;
	
	
	@Override
	public void handleReturnMessage(Message message) {
		
	}

	@Override
	public void setFullScreen() {
		
	}

	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_setting_layout);
	}

	@Override
	public void dealLogicBeforeInitView(Bundle savedInstanceState) {
		// The annotated fields stay null until this injection fills them, so initView depends on
		// this hook running first.
		ViewUtils.inject(this);
	}

	@Override
	public void initView() {
		// Each row is sent to onClickEvent, which tells them apart by view id; a row left
		// unregistered here does nothing when tapped.
		mTitle.setText("设置");
		mBackLayout.setOnClickListener(this);
		mClearCache.setOnClickListener(this);
		mAboutUs.setOnClickListener(this);
		mFeedBack.setOnClickListener(this);
		mChangePswd.setOnClickListener(this);
		mLoginOut.setOnClickListener(this);
		mSettingUpdate.setOnClickListener(this);
	}

	@Override
	public void dealLogicAfterInitView() {
		
	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.head_back_layout:
			finish();
			break;
		case R.id.setting_clear_cache:
			new AlertDialogWrapper.Builder(this)
			.setTitle("提示")
			.setMessage("您确定要清除缓存吗?")
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			})
			.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Clears two caches: the crop directory on external storage, then the image
					// loader's disk cache. If the deletion throws, the disk cache is not cleared
					// and the failure is told.
					dialog.dismiss();
					try {
						// The crop directory comes from getCropPath, so both must change together.
						File file = new File(getCropPath());
						// Deletion runs synchronously on the UI thread, so the progress dialog
						// only brackets that blocking call.
						showProgressDialog();
						FileUtils.deleteFile(SettingActivity.this, file);
						dismissProgressDialog();
						// The image loader is inherited from the base class; it is cleared only
						// after the file deletion succeeds.
						mImageLoader.clearDiskCache();
						showToast("缓存清除成功！");
					} catch (Exception e) {
						e.printStackTrace();
						dismissProgressDialog();
						showToast("缓存清除失败，请稍候重试！");
					}	
				}
			}).show();
			break;
		case R.id.setting_about_us:
			Intent aboutusIntent = new Intent(this, AboutUsActivity.class);
			startActivity(aboutusIntent);
			break;
		case R.id.setting_feedback:
			Intent feedbackIntent = new Intent(this, FeedBackActivty.class);
			startActivity(feedbackIntent);
			break;
		case R.id.setting_change_pswd:
			Intent changePswdIntent = new Intent(this, ChangePswdActivity.class);
			// Reads the mobile number from the shared user info; the password screen receives it
			// as the "phone" extra.
			changePswdIntent.putExtra("phone", MyApplication.userInfo.getMobile());
			startActivity(changePswdIntent);
			break;
		case R.id.setting_update:
			// The indeterminate dialog stays open until one of the callbacks below dismisses it.
			dialog = new MaterialDialog.Builder(SettingActivity.this)
			.title(R.string.app_tip)
			.content("检查更新中...")
			.progress(true, 0)
			.show();
			BDAutoUpdateSDK.cpUpdateCheck(getApplicationContext(), new
		            CPCheckUpdateCallback () {
		                
		                @Override
		                public void onCheckUpdateCallback (
		                        AppUpdateInfo info , 
		                        AppUpdateInfoForInstall infoForInstall) {
		                			// Both results null means there is no update, so the dialog is
		                			// closed here and the user is told the app is current.
		                			if(info == null && infoForInstall  == null){
		                				dialog.dismiss();
		                				showToast("已经是最新版！");
		                			}else{
		                				// Otherwise the SDK shows its own update UI, and the
		                				// progress dialog closes only when that flow reports
		                				// completion.
		                				BDAutoUpdateSDK.uiUpdateAction(getApplicationContext(), new UICheckUpdateCallback() {
		    								@Override
		    								public void onCheckComplete() {
		    									dialog.dismiss();
		    								}
		    							});
		                			}
		                }
		            });
			break;
		case R.id.setting_login_out_button:
			new AlertDialogWrapper.Builder(this)
			.setTitle("提示")
			.setMessage("您确定要退出吗?")
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).setPositiveButton("确认退出", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Logging out overwrites the stored credentials with empty strings and sets
					// login_type to -1 rather than removing the keys, so readers must treat these
					// values as logged out.
					SharedPreferences sharedPreferences = 
							getSharedPreferences("loginInfo", MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putString("username", "");
					editor.putString("pswd", "");
					editor.putString("oauth_data", "");
					editor.putString("type", "");
					editor.putInt("login_type", -1);
					// commit writes synchronously, so the cleared values are on disk before quit
					// runs and the login screen starts.
					editor.commit();
					MyApplication.mApplication.quit();
					Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
					startActivity(intent);
				}
			}).show();
			break;
		default:
			break;
		}
	}
	public String getCropPath(){
		// Builds the crop directory under external storage; for a storage root of /sdcard this
		// returns /sdcard/cropImgPath.
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "cropImgPath";
	}
	
}
