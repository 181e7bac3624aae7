/*
 * Debounces taps app-wide with one shared timestamp. A tap on any button within 800 ms of the last
 * tap on any button counts as fast.
 */
package com.bramevel.since.juka.utils;

/**
 * Guards against double taps.
 */
public class ButtonUtil {

	private static final long MIN_CLICK_DELAY_TIME = 800;
	/**
	 * Starts at 0, so the first tap is never fast.
	 */
	private static long lastClickTime;

	/**
	 * true when this tap comes within 800ms of the previous one
	 */
	public static synchronized boolean isFastClick() {
		long time = System.currentTimeMillis();
		boolean isFast = time - lastClickTime < MIN_CLICK_DELAY_TIME;
		// Updated even for fast taps, so taps 500 ms apart keep returning true until a gap of 800
		// ms occurs.
		lastClickTime = time;
		return isFast;
	}
}
