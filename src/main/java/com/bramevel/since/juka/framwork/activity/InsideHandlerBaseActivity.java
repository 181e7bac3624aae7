/*
 * Extends the activity base for screens that receive Handler messages and load images. MyHandler
 * holds the activity weakly and forwards each message to handleReturnMessage only while the
 * activity is still reachable. Three option sets supply title, round and avatar placeholders with
 * integer-subsampled RGB_565 decoding. onDestroy clears the memory cache of the shared
 * ImageLoader.
 */
package com.bramevel.since.juka.framwork.activity;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.bramevel.since.juka.R;

import java.lang.ref.WeakReference;

public abstract class InsideHandlerBaseActivity extends BaseActivity {
	public ImageLoader mImageLoader = ImageLoader.getInstance();
	public DisplayImageOptions mDisplayImageOptions = new DisplayImageOptions.Builder()
			.cacheOnDisk(true)
			.cacheInMemory(true)
			.showImageOnLoading(R.drawable.title)
			.showImageForEmptyUri(R.drawable.title)
			.showImageOnFail(R.drawable.title).resetViewBeforeLoading(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.bitmapConfig(Bitmap.Config.RGB_565).build();
	/**
	 * Same decoding settings as above, with round_default_pic as placeholder for round pictures.
	 */
	public DisplayImageOptions mRoundImageOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true)
			.showImageOnLoading(R.drawable.round_default_pic)
			.showImageForEmptyUri(R.drawable.round_default_pic)
			.showImageOnFail(R.drawable.round_default_pic).resetViewBeforeLoading(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	public DisplayImageOptions mAvatorImageOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true)
			.showImageForEmptyUri(R.drawable.avator_def)
			.showImageOnFail(R.drawable.avator_def)
			.showImageOnLoading(R.drawable.avator_def)
			.resetViewBeforeLoading(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.bitmapConfig(Bitmap.Config.RGB_565).build();
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// ImageLoader is a singleton, so this empties the memory cache for every screen, not only
		// this one; with cacheOnDisk set, images can be read back from the disk cache afterwards.
		mImageLoader.clearMemoryCache();
	}

	/**
	 * 接收消息
	 * 
	 * @param msg
	 */

	public abstract void handleReturnMessage(Message msg);

	/**
	 * 
	 * 消息处理类
	 * 
	 * 
	 */
	public static class MyHandler<T extends InsideHandlerBaseActivity> extends
			Handler {
		final WeakReference<T> mActivity;

		public MyHandler(T activity) {
			mActivity = new WeakReference<T>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// Null once the activity has been collected; the message is then ignored.
			T activity = mActivity.get();
			if (activity != null) {
				activity.handleReturnMessage(msg);
			}
		}
	}
}
