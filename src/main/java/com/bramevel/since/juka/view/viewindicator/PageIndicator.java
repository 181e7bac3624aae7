/*
 * Contract for a view that follows a ViewPager's pages, receiving its page changes and accepting
 * one further listener.
 */
package com.bramevel.since.juka.view.viewindicator;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {

	void setViewPager(ViewPager view);

	void setViewPager(ViewPager view, int initialPosition);

	void notifyDataSetChanged();

	void setCurrentItem(int item);

	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}
