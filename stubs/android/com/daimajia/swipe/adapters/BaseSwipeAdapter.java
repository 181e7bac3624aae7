/* Stand-in for the daimajia BaseSwipeAdapter (the library is not served by any registry): a
 * BaseAdapter whose rows hold a SwipeLayout. getView makes a row with generateView (or reuses one,
 * closing its SwipeLayout) and binds it with fillValues. */
package com.daimajia.swipe.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.daimajia.swipe.SwipeLayout;

public abstract class BaseSwipeAdapter extends BaseAdapter {

	/** Id of the SwipeLayout inside the row of this position. */
	public abstract int getSwipeLayoutResourceId(int position);

	public abstract View generateView(int position, ViewGroup parent);

	public abstract void fillValues(int position, View convertView);

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = generateView(position, parent);
		} else {
			// A reused row belonged to another position: it starts closed.
			View swipe = v.findViewById(getSwipeLayoutResourceId(position));
			// Open rows are not remembered here, while the library's item manager reopens a row
			// that was open at this position.
			if (swipe instanceof SwipeLayout) {
				((SwipeLayout) swipe).close();
			}
		}
		fillValues(position, v);
		return v;
	}
}
