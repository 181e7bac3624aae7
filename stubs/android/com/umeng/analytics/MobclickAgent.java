/* Stand-in for Umeng analytics MobclickAgent (the SDK is not served by any registry): the
 * session calls record nothing. */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	private MobclickAgent() {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
