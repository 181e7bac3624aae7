/*
 * A GridView that asks for all the height its rows need, so a parent ScrollView shows every item
 * and does the scrolling itself.
 */
package com.bramevel.since.juka.view.MyView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 放在ScrollView中的GridView：高度展开到全部条目，不再自己滚动。
 */
public class MyGridView extends GridView {

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The largest AT_MOST size makes the grid measure every row.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// The width spec passes through unchanged. The height size is Integer.MAX_VALUE >> 2
		// because MeasureSpec stores the mode in the top two bits, and a wider value would
		// overwrite them.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
