/*
 * Gives a page count and a drawable resource id for each index.
 */
package com.bramevel.since.juka.view.viewindicator;

public interface IconPagerAdapter {
	int getIconResId(int index);

	int getCount();
}
