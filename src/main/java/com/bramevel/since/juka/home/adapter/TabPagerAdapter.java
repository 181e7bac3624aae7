/*
 * Feeds the home screen's ViewPager with caller-built fragments and their tab titles, both looked
 * up by the same position. The page count comes from the fragment list only.
 */
package com.bramevel.since.juka.home.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 首页选项卡适配器：每页一个Fragment，标题供TabPageIndicator显示。
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> mFragments;
    /**
     * Titles are matched to fragments by index, so the array must have at least as many entries as
     * the list or getPageTitle throws.
     */
    private String[] mTitles;

    public TabPagerAdapter(FragmentManager fm, List<Fragment> fragments, String[] titles) {
        super(fm);
        this.mFragments = fragments;
        this.mTitles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        // Both lists are held by reference, so changing the caller's list changes the count.
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles[position];
    }
}
