/* Stand-in for Baidu auto-update AppUpdateInfoForInstall (the SDK is not served by any registry):
 * a newer version already downloaded. The stand-in never has one, so it is always null. */
package com.baidu.autoupdatesdk;

public class AppUpdateInfoForInstall {
}
