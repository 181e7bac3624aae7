/* Stand-in for ShareSDK's WechatClientNotExistException (the SDK is not served by any registry):
 * what showUser and share report when no WeChat client (no account) is present. The app matches
 * it by its simple class name. */
package cn.sharesdk.wechat.utils;

public class WechatClientNotExistException extends Exception {

	public WechatClientNotExistException() {
		super("WeChat client is not installed");
	}
}
