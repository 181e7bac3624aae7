/*
 * Row holder for list adapters: it inflates an item layout once, stores itself in the root view's
 * tag, and caches child views by id so repeated binding avoids findViewById. An adapter passes its
 * recycled convertView to getViewHolder: null creates a new holder, otherwise the holder in the
 * tag is reused, so that tag must not be replaced. Setter helpers find a child through getView and
 * bind text, resources or images; remote, local and drawable pictures go through ImageLoader with
 * placeholder options built per holder.
 */
package com.bramevel.since.juka.framwork.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.bramevel.since.juka.R;
import com.bramevel.since.juka.utils.DisPlayIamgeUtil;

public class BaseViewHolder {
	/**
	 * Maps view id to child view, filled lazily by getView.
	 */
	private final SparseArray<View> mViews;
	private View mConvertView;
	private Context mContext;
	protected ImageLoader mImageLoader;
	protected DisplayImageOptions mDisplayImageOptions;
	protected DisplayImageOptions mDisplayAvtorImageOptions;

	private BaseViewHolder(Context context, ViewGroup parent, int layoutId) {
		// Defaults: the title drawable as picture placeholder and avator_def for avatars.
		this(context, parent, layoutId, R.drawable.title, R.drawable.avator_def);
	}

	private BaseViewHolder(Context context, ViewGroup parent, int layoutId,
                           int emptyPicId) {
		this(context, parent, layoutId, emptyPicId, R.drawable.avator_def);
	}

	private BaseViewHolder(Context context, ViewGroup parent, int layoutId,
                           int emptyPicId, int avatorId) {
		mContext = context;
		mViews = new SparseArray<View>();
		// attachToRoot is false because the adapter adds the row itself; parent still supplies the
		// layout params.
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent,
				false);
		// The tag is how getViewHolder finds this holder again on a recycled row.
		mConvertView.setTag(this);
		mDisplayImageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.showImageForEmptyUri(emptyPicId).showImageOnFail(emptyPicId)
				.showImageOnLoading(emptyPicId).resetViewBeforeLoading(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		mDisplayAvtorImageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.showImageOnLoading(avatorId)
				.showImageForEmptyUri(avatorId).showImageOnFail(avatorId)
				.resetViewBeforeLoading(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		mImageLoader = ImageLoader.getInstance();
	}

	/**
	 * Placeholder ids apply only when a holder is created; a reused row keeps the ids it was built
	 * with, so in one list each row shows the placeholders of its first inflation.
	 */
	public static BaseViewHolder getViewHolder(Context context,
			View convertView, ViewGroup parent, int layoutId, int defaultPicId,
			int avatorpicId) {
		if (convertView == null) {
			return new BaseViewHolder(context, parent, layoutId, defaultPicId,
					avatorpicId);
		}
		// convertView must come from this class; a row with another tag fails the cast with
		// ClassCastException.
		return (BaseViewHolder) convertView.getTag();
	}

	public static BaseViewHolder getViewHolder(Context context,
			View convertView, ViewGroup parent, int layoutId) {
		if (convertView == null) {
			return new BaseViewHolder(context, parent, layoutId);
		}
		return (BaseViewHolder) convertView.getTag();
	}

	/**
	 * 设置文字内容
	 * 
	 * @param viewId
	 * @param text
	 */
	public void setText(int viewId, String text) {
		TextView view = getView(viewId);
		view.setText(text);
	}

	/**
	 * 设置文字颜色
	 * 
	 * @param viewId
	 * @param colorId
	 */
	public void setTextColor(int viewId, int colorId) {
		TextView view = getView(viewId);
		// The value goes straight to TextView.setTextColor, which takes an ARGB color such as
		// 0xFF000000, not a color resource id.
		view.setTextColor(colorId);
	}

	/**
	 * 设置图片
	 * 
	 * @param viewId
	 * @param resourceId
	 */
	public void setImageResource(int viewId, int resourceId) {
		ImageView view = getView(viewId);
		view.setImageResource(resourceId);
	}

	/**
	 * 设置图片
	 */
	public void setImageBitmap(int viewId, Bitmap bitmap) {
		ImageView view = getView(viewId);
		view.setImageBitmap(bitmap);
	}

	/**
	 * 设置远程图片
	 */
	public void setImageByUrl(int viewId, String url) {
		ImageView view = getView(viewId);
		DisPlayIamgeUtil.displayImageByImageLoader(url, mImageLoader, view,
				mDisplayImageOptions);
	}

	/**
	 * 设置本地图片
	 */
	public void setLocalImage(int viewId, String imagePath) {
		ImageView view = getView(viewId);
		DisPlayIamgeUtil.displayLocalImageByImageLoader(imagePath, mImageLoader, view,
				mDisplayImageOptions);
	}

	/**
	 * 设置R.drawable资源图片
	 */
	public void setDrawableImage(int viewId, int drawableId) {
		ImageView view = getView(viewId);
		DisPlayIamgeUtil.displayLocalIDImageByImageLoader(drawableId, mImageLoader, view,
				mDisplayImageOptions);
	}

	/**
	 * 
	 * 
	 * 设置头像图片
	 */
	public void setAvatorImageByUrl(int viewId, String url) {
		ImageView view = getView(viewId);
		// Bypasses DisPlayIamgeUtil and uses the avatar options, so avator_def shows while
		// loading, for an empty URL and on failure.
		mImageLoader.displayImage(url, view, mDisplayAvtorImageOptions);
	}
	/**
	 * 
	 * 
	 * 设置头像图片
	 */
	public void setAvatorImageByUrl( ImageView view, String url) {
		// Overload for an ImageView the caller already holds, without the id cache.
		mImageLoader.displayImage(url, view, mDisplayAvtorImageOptions);
	}

	/**
	 * 设置ImageView背景资源
	 */
	public void setImageBackGroundResource(int viewId, int resourceId) {
		ImageView view = getView(viewId);
		view.setBackgroundResource(resourceId);
	}

	/**
	 * 设置LineraLayout背景资源
	 */
	public void setLinearLayoutBackGroundResource(int viewId, int resourceId) {
		LinearLayout view = getView(viewId);
		view.setBackgroundResource(resourceId);
	}

	public void setVisibility(int viewId, int visibility) {
		getView(viewId).setVisibility(visibility);
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		// SparseArray.get returns null both for a missing key and a stored null, so an id absent
		// from the layout is looked up again on every call.
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.append(viewId, view);
		}
		// The caller's target type decides the cast; a mismatched type fails with
		// ClassCastException at the call site.
		return (T) view;
	}

	public View getCovertView() {
		return mConvertView;
	}

	public Context getContext() {
		return mContext;
	}

	/**
	 * 添加一个view
	 * 
	 * @param viewId
	 * @param view
	 */
	public void addLinearLayoutView(int viewId, View view) {
		LinearLayout layout = getView(viewId);
		layout.addView(view);
	}

	/**
	 * 添加一个view
	 * 
	 * @param viewId
	 * @param view
	 * @param layoutParams
	 */
	public void addLinearLayoutView(int viewId, View view,
			LinearLayout.LayoutParams layoutParams) {
		LinearLayout layout = getView(viewId);
		layout.addView(view, layoutParams);
	}

	/**
	 * 移除所有view
	 * 
	 * @param viewId
	 */
	public void removeLinearLayoutAllView(int viewId) {
		LinearLayout layout = getView(viewId);
		// Does nothing when the id is not found in the row layout.
		if (layout != null) {
			layout.removeAllViews();
		}
	}

	/**
	 * 短时间显示
	 * 
	 * @param data
	 */
	public void showToastShort(String data) {
		// Uses the context passed when the holder was created.
		Toast.makeText(mContext, data, Toast.LENGTH_SHORT).show();
	}
	/**
	 * 长时间显示
	 * 
	 * @param data
	 */
	public void showToastLong(String data) {
		Toast.makeText(mContext, data, Toast.LENGTH_LONG).show();
	}

}
