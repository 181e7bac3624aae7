/*
 * Feeds a ViewPager from a list of fragments built by the caller, one page per entry, in list
 * order.
 */
package com.bramevel.since.juka.my.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * ViewPager中Fragment的适配器
 */
public class MyFragmntAdapter extends FragmentPagerAdapter {

	private ArrayList<Fragment> mFragmentList;

	/**
	 * The list is stored, not copied, so getCount and getItem read its current contents; a
	 * position outside 0 to size-1 makes get throw.
	 */
	public MyFragmntAdapter(FragmentManager fm, ArrayList<Fragment> fragmentList) {
		super(fm);
		this.mFragmentList = fragmentList;
	}

	@Override
	public Fragment getItem(int position) {
		return mFragmentList.get(position);
	}

	@Override
	public int getCount() {
		return mFragmentList.size();
	}
}
