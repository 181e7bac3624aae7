/* Stand-in for the handmark pull-to-refresh PullToRefreshGridView (the library is not served by
 * any registry): a pull-to-refresh GridView, usable from XML; the GridView attributes in the XML
 * (numColumns, spacing, ...) go to the inner GridView. */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class PullToRefreshGridView extends PullToRefreshAdapterViewBase<GridView> {

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		return new GridView(context, attrs);
	}
}
