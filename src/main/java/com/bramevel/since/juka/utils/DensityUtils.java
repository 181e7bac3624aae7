/*
 * Converts dp and sp values to whole pixels using the display's density and scaled density,
 * rounding to the nearest pixel.
 */
package com.bramevel.since.juka.utils;

import android.content.Context;

/**
 * dp / sp to pixel conversion for the screen's density.
 */
public class DensityUtils {

	public static int dp2px(Context context, float dpVal) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive values to the nearest pixel. For example,
		// 10 dp at density 2.75 is 27.5, which gives 28.
		return (int) (dpVal * scale + 0.5f);
	}

	public static int sp2px(Context context, float spVal) {
		float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		// scaledDensity includes the user's font size setting, so sp values grow with it.
		return (int) (spVal * fontScale + 0.5f);
	}
}
