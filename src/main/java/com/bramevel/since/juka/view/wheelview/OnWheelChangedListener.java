/*
 * Callback for a wheel whose value changed from oldValue to newValue.
 */
package com.bramevel.since.juka.view.wheelview;

public interface OnWheelChangedListener {

	public abstract void onChanged(WheelView wheel, int oldValue, int newValue);

}
