/*
 * Reads the screen size in pixels and works out how many fixed-width avatar slots fit across it
 * after dp padding, converting through DensityUtils.
 */
package com.bramevel.since.juka.utils;

import android.content.Context;

/**
 * Screen size in pixels, and how many avatars fit across it.
 */
public class ScreenUtils {

	//活动列表卡片：左右各留10dp，头像30dp加5dp间距，人数区域占50dp
	private static final int CARD_PADDING_DP = 10 * 2 + 50;
	private static final int CARD_AVATOR_DP = 30 + 5;
	//活动详情的头像表格：左右各留10dp，每格50dp
	private static final int GRID_PADDING_DP = 10 * 2;
	private static final int GRID_AVATOR_DP = 50;

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * 活动卡片一行能显示的参与者头像个数
	 */
	public static int getScreenCanDisplayAvatorCount(Context context) {
		int width = getScreenWidth(context) - DensityUtils.dp2px(context, CARD_PADDING_DP);
		// Example at density 3 on a 1080 px screen: 70 dp of padding is 210 px, leaving 870. Each
		// 35 dp slot is 105 px, so 8 avatars fit.
		int count = width / DensityUtils.dp2px(context, CARD_AVATOR_DP);
		return count < 0 ? 0 : count;
	}

	/**
	 * 活动详情头像表格的列数（至少1列）
	 */
	public static int getGridViewCanDisplayAvatorCount(Context context) {
		int width = getScreenWidth(context) - DensityUtils.dp2px(context, GRID_PADDING_DP);
		// On the same screen, 20 dp is 60 px, leaving 1020, and 50 dp cells are 150 px, giving 6
		// columns. Too narrow a screen still gets one column.
		int count = width / DensityUtils.dp2px(context, GRID_AVATOR_DP);
		return count < 1 ? 1 : count;
	}
}
