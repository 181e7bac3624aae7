/*
 * Pages a ViewPager through a caller-built list of ImageViews, using each view as its own page
 * key. instantiateItem attaches the list's view to the container and destroyItem detaches it, so
 * the views are reused and never rebuilt.
 */
package com.bramevel.since.juka.exercise.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * 图片ViewPager适配器，每页一个已经加载图片的ImageView。
 */
public class ImageAdapter extends PagerAdapter {

	private ArrayList<ImageView> mViews;

	public ImageAdapter(ArrayList<ImageView> views) {
		this.mViews = views;
	}

	@Override
	public int getCount() {
		// The count follows the caller's list, which is held by reference, so the caller changes
		// it and then tells the pager.
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page object is the view itself, so identity is enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = mViews.get(position);
		// The same views are handed to a new adapter after a deletion, so one may still sit in
		// the pager.
		if (imageView.getParent() != null) {
			((ViewGroup) imageView.getParent()).removeView(imageView);
		}
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Only detached from the pager; the view stays in mViews and is attached again when its
		// page comes back.
		container.removeView((View) object);
	}
}
