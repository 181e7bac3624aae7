/* Stand-in for Baidu auto-update AppUpdateInfo (the SDK is not served by any registry): a newer
 * version on offer. The stand-in never offers one, so it is always null in callbacks. */
package com.baidu.autoupdatesdk;

public class AppUpdateInfo {
}
