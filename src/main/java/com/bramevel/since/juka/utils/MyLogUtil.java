/*
 * Writes debug-level log lines under a fixed tag, making a fresh logger object on each getInstance
 * call.
 */
package com.bramevel.since.juka.utils;

import android.util.Log;

/**
 * Debug log with a tag: MyLogUtil.getInstance(tag).print(msg).
 */
public class MyLogUtil {

	private String mTag;

	private MyLogUtil(String tag) {
		mTag = tag;
	}

	public static MyLogUtil getInstance(String tag) {
		return new MyLogUtil(tag);
	}

	public void print(String msg) {
		// String.valueOf turns a null message into "null".
		Log.d(mTag, String.valueOf(msg));
	}
}
