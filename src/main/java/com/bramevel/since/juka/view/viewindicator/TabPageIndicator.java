/*
 * Keeps the row of TabView children in mTabLayout in step with a ViewPager. setViewPager registers
 * this view as the pager's page-change listener and rebuilds the tabs; notifyDataSetChanged makes
 * one tab per adapter page; setCurrentItem marks the selected tab and scrolls it to the middle. A
 * tap on a tab moves the pager, whose onPageSelected comes back into setCurrentItem; the other
 * page events are passed on to the optional listener. setViewPager must run before
 * notifyDataSetChanged or setCurrentItem, because both use mViewPager.
 */
package com.bramevel.since.juka.view.viewindicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 选项卡指示器：把ViewPager各页的标题显示成一排可点击的选项卡，当前页的选项卡处于选中状态。
 * Each tab is a TextView styled by the theme's android:actionBarTabStyle (the layout is inflated
 * with Theme_MyPageIndicatorDefaults); the current tab has state_selected.
 */
public class TabPageIndicator extends HorizontalScrollView implements PageIndicator {

	/**
	 * Pages with a null title still get a tab, with empty text, so tab indexes always match page
	 * indexes.
	 */
	private static final CharSequence EMPTY_TITLE = "";

	private LinearLayout mTabLayout;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	/**
	 * Kept across rebuilds; notifyDataSetChanged clamps it to the new page count.
	 */
	private int mSelectedTabIndex;
	/**
	 * The pending centering scroll, if any; it is held so that a newer selection or detaching can
	 * cancel it.
	 */
	private Runnable mTabSelector;

	private final OnClickListener mTabClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			TabView tabView = (TabView) view;
			// Only moves the pager; the selected state follows through onPageSelected.
			mViewPager.setCurrentItem(tabView.getIndex());
		}
	};

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		mTabLayout = new LinearLayout(context);
		mTabLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(mTabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With a fixed width the tabs share it; when they do not fit, the row scrolls.
		setFillViewport(MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private void animateToTab(final int position) {
		final View tabView = mTabLayout.getChildAt(position);
		if (tabView == null) {
			return;
		}
		if (mTabSelector != null) {
			removeCallbacks(mTabSelector);
		}
		// Posted rather than run now, so the tab has been laid out and getLeft and getWidth hold
		// real values.
		mTabSelector = new Runnable() {
			public void run() {
				// Scrolls so that the selected tab sits in the middle.
				int scrollPos = tabView.getLeft() - (getWidth() - tabView.getWidth()) / 2;
				smoothScrollTo(scrollPos, 0);
				mTabSelector = null;
			}
		};
		post(mTabSelector);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mTabSelector != null) {
			removeCallbacks(mTabSelector);
		}
	}

	private void addTab(int index, CharSequence text) {
		TabView tabView = new TabView(getContext(), index);
		tabView.setFocusable(true);
		tabView.setOnClickListener(mTabClickListener);
		tabView.setText(text);
		// Weight 1 lets the tabs share spare width equally when onMeasure turns fill-viewport on.
		mTabLayout.addView(tabView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Goes through setCurrentItem, so the tab state follows swipes as well as taps.
		setCurrentItem(position);
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void setViewPager(ViewPager view) {
		// Setting the same pager again does nothing, which also keeps this listener from being
		// added twice.
		if (mViewPager == view) {
			return;
		}
		if (mViewPager != null) {
			// Unregistering from the old pager keeps it from driving this indicator any longer.
			mViewPager.removeOnPageChangeListener(this);
		}
		mViewPager = view;
		mViewPager.addOnPageChangeListener(this);
		// Read before the rebuild, so notifyDataSetChanged selects the pager's current page.
		mSelectedTabIndex = mViewPager.getCurrentItem();
		notifyDataSetChanged();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void notifyDataSetChanged() {
		// Removes and recreates every tab; call it again after the adapter's pages or titles
		// change.
		mTabLayout.removeAllViews();
		PagerAdapter adapter = mViewPager.getAdapter();
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			CharSequence title = adapter.getPageTitle(i);
			if (title == null) {
				title = EMPTY_TITLE;
			}
			addTab(i, title);
		}
		// With 3 pages and index 5 the index becomes 2; with 0 pages it becomes -1 and no tab is
		// selected.
		if (mSelectedTabIndex > count - 1) {
			mSelectedTabIndex = count - 1;
		}
		if (mSelectedTabIndex >= 0) {
			setCurrentItem(mSelectedTabIndex);
		}
		requestLayout();
	}

	@Override
	public void setCurrentItem(int item) {
		mSelectedTabIndex = item;
		// Also moves the pager, so this works as a page change made from code.
		mViewPager.setCurrentItem(item);

		int tabCount = mTabLayout.getChildCount();
		for (int i = 0; i < tabCount; i++) {
			View child = mTabLayout.getChildAt(i);
			boolean isSelected = (i == item);
			child.setSelected(isSelected);
			if (isSelected) {
				// Only the selected tab starts a centering scroll.
				animateToTab(item);
			}
		}
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	private class TabView extends TextView {
		private int mIndex;

		public TabView(Context context, int index) {
			// The third argument is the default style attribute, resolved from the theme.
			super(context, null, android.R.attr.actionBarTabStyle);
			mIndex = index;
			setGravity(Gravity.CENTER);
		}

		public int getIndex() {
			return mIndex;
		}
	}
}
