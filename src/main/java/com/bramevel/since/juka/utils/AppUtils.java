/*
 * Reads the running app's own version name from the package manager, as one static helper.
 */
package com.bramevel.since.juka.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * App information from the package manager.
 */
public class AppUtils {

	/**
	 * 当前应用的版本名称
	 */
	public static String getVersionName(Context context) {
		try {
			// Flags 0 requests only the basic package record, which already holds versionName. On
			// NameNotFoundException the caller gets "" rather than null.
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}
}
