/*
 * Abstract base for the app's fragments with the same helpers as the activity base: toasts, a
 * single reusable loading dialog, and click routing to onClickEvent. It also holds two
 * image-loading option sets, one with the title placeholder and one with the avatar placeholder.
 * MyHandler delivers messages to handleReturnMessage through a weak reference, so a queued message
 * does not keep the fragment reachable. A hide state pushed in with setHideState is forwarded to
 * an optional listener.
 */
package com.bramevel.since.juka.framwork.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.bramevel.since.juka.R;
import com.bramevel.since.juka.application.MyApplication;
import com.bramevel.since.juka.framwork.listener.OnFragmentHideStateChangeListener;
import com.bramevel.since.juka.login.activity.LoginActivity;
import com.bramevel.since.juka.utils.ToastUtil;

import java.lang.ref.WeakReference;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {
	private ProgressDialog pd;
	private boolean mIsHide = false;
	private OnFragmentHideStateChangeListener mFragmentHideStateChangeListener;
	public ImageLoader mImageLoader = ImageLoader.getInstance();
	/**
	 * The title drawable is used while loading, for an empty URL and on failure; images are
	 * subsampled by an integer factor and decoded as RGB_565, two bytes per pixel instead of four.
	 */
	public DisplayImageOptions mDisplayImageOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true)
			.showImageOnLoading(R.drawable.title)
			.showImageForEmptyUri(R.drawable.title)
			.showImageOnFail(R.drawable.title).resetViewBeforeLoading(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	/**
	 * Same settings, with avator_def as the placeholder for profile pictures.
	 */
	public DisplayImageOptions mAvatorImageOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true)
			.showImageOnLoading(R.drawable.avator_def)
			.showImageForEmptyUri(R.drawable.avator_def)
			.showImageOnFail(R.drawable.avator_def).resetViewBeforeLoading(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	public BaseFragment() {
		super();
	}

	/**
	 * getActivity() returns null when the fragment is detached, so call the toast helpers only
	 * while it is attached.
	 */
	public void showToast(String info) {
		ToastUtil.showToastShort(getActivity(), info);
	}

	public void showToastLong(String info) {
		ToastUtil.showToastLong(getActivity(), info);
	}

	public void showToast(int resId) {
		ToastUtil.showToastShort(getActivity(), resId);
	}

	public void showToastLong(int resId) {
		ToastUtil.showToastLong(getActivity(), resId);
	}

	@Override
	public void onClick(View v) {
		onClickEvent(v);
	}

	/**
	 * 统一处理控件的点击事件
	 * 
	 * @param view
	 */
	public abstract void onClickEvent(View view);

	/**
	 * 接收主线程消息
	 * 
	 * @param msg
	 */

	public abstract void handleReturnMessage(Message msg);

	public static class MyHandler<T extends BaseFragment> extends Handler {
		final WeakReference<T> mFragment;

		public MyHandler(T fragment) {
			mFragment = new WeakReference<T>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			// Null once the fragment has been collected, and the message is then dropped.
			T fragment = mFragment.get();
			if (fragment != null) {
				fragment.handleReturnMessage(msg);
			}
		}
	}

	/**
	 * 显示进度loading
	 */
	public void showProgressDialog() {

		// At most one loading dialog: a showing one is closed before a new one is created from the
		// host activity.
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
			pd = null;
		}
		View view = View.inflate(getActivity(), R.layout.new_loading_layout, null);
		view.setEnabled(false);
		view.setFocusable(false);
		view.setFocusableInTouchMode(false);
		pd = new ProgressDialog(getActivity(), R.style.NewTranslucent_NoTitle);
		try {
			pd.show();
			pd.setContentView(view);
		} catch (WindowManager.BadTokenException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 关闭进度loading
	 */
	public void dismissProgressDialog() {
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
			pd = null;
		}
	}

	/**
	 * 当访问错误等情况下，退回登录界面
	 */
	public void returnLoginWhenErrorHappen(Context context) {

		// Calls the application's quit first, then starts the login screen from this fragment;
		// context is used only to build the intent.
		MyApplication.mApplication.quit();
		Intent intent = new Intent(context, LoginActivity.class);
		startActivity(intent);

	}

	public void setOnFragmentHideStateChangeListener(
			OnFragmentHideStateChangeListener fragmentHideStateChangeListener) {
		mFragmentHideStateChangeListener = fragmentHideStateChangeListener;
	}

	/**
	 * The listener is notified on every call, even when the value stays the same.
	 */
	public void setHideState(boolean isHide) {
		mIsHide = isHide;
		if (mFragmentHideStateChangeListener != null) {
			mFragmentHideStateChangeListener.onChanged(mIsHide);
		}
	}
}
