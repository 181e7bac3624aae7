/* Stand-in for Baidu auto-update CPCheckUpdateCallback (the SDK is not served by any registry):
 * result of BDAutoUpdateSDK.cpUpdateCheck; both infos null means no update. */
package com.baidu.autoupdatesdk;

public interface CPCheckUpdateCallback {

	void onCheckUpdateCallback(AppUpdateInfo info, AppUpdateInfoForInstall infoForInstall);
}
