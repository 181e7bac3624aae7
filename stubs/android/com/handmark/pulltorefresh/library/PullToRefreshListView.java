/* Stand-in for the handmark pull-to-refresh PullToRefreshListView (the library is not served by
 * any registry): a pull-to-refresh ListView, usable from XML; the ListView attributes in the XML
 * (divider, ...) go to the inner ListView. */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		return new ListView(context, attrs);
	}
}
