/* Stand-in for the daimajia SimpleSwipeListener (the library is not served by any registry): a
 * SwipeLayout.SwipeListener that does nothing, to override as needed. */
package com.daimajia.swipe;

public class SimpleSwipeListener implements SwipeLayout.SwipeListener {

	@Override
	public void onOpen(SwipeLayout layout) {
	}

	@Override
	public void onClose(SwipeLayout layout) {
	}
}
