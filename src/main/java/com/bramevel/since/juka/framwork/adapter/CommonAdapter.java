/*
 * Base for list adapters in which each row inflates mItemLayoutId. getView asks BaseViewHolder for
 * a holder built from the recycled row, lets the subclass fill it in convert, then returns the
 * holder's row view. The data list is held by reference, so callers change it and then notify the
 * adapter.
 */
package com.bramevel.since.juka.framwork.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bramevel.since.juka.R;

import java.util.List;

/**
 * BaseAdapter over a list; each row is one layout whose views are reached through BaseViewHolder.
 * Subclasses only fill a row in convert.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected List<T> mDatas;
	protected final int mItemLayoutId;
	//图片加载中、失败时显示的默认图
	protected int mDefaultPicId = R.drawable.title;

	public CommonAdapter(Context context, List<T> datas, int itemLayoutId) {
		this.mContext = context;
		this.mDatas = datas;
		this.mItemLayoutId = itemLayoutId;
	}

	/**
	 * Same as the three-argument constructor, but it replaces the default picture that rows are
	 * given.
	 */
	public CommonAdapter(Context context, List<T> datas, int itemLayoutId, int defaultPicId) {
		this(context, datas, itemLayoutId);
		this.mDefaultPicId = defaultPicId;
	}

	@Override
	public int getCount() {
		// A null list shows zero rows instead of failing.
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position, so ids shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is passed on so the holder can work with a recycled row; mDefaultPicId and
		// R.drawable.avator_def are the two drawables it is given.
		BaseViewHolder viewHolder = BaseViewHolder.getViewHolder(mContext, convertView, parent,
				mItemLayoutId, mDefaultPicId, R.drawable.avator_def);
		convert(viewHolder, getItem(position), position);
		// The holder's row view is returned, so the list shows whatever convert just filled in.
		return viewHolder.getCovertView();
	}

	public abstract void convert(BaseViewHolder viewHolder, T item, int position);
}
