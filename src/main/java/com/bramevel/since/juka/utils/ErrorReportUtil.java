/*
 * Logs an exception at error level, labelled with the simple class name of the context it came
 * from. A null context gives an empty name.
 */
package com.bramevel.since.juka.utils;

import android.content.Context;
import android.util.Log;

/**
 * Reports an exception caught while setting up a screen.
 */
public class ErrorReportUtil {

	public static void reportError(Context context, Exception e) {
		String name = context == null ? "" : context.getClass().getSimpleName();
		Log.e("ErrorReportUtil", name + " error", e);
	}
}
