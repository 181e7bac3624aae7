/* Stand-in for Baidu auto-update UICheckUpdateCallback (the SDK is not served by any registry):
 * called when BDAutoUpdateSDK.uiUpdateAction has finished. */
package com.baidu.autoupdatesdk;

public interface UICheckUpdateCallback {

	void onCheckComplete();
}
