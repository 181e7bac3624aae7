/* Stand-in for ShareSDK's ShareSDK entry class (the SDK is not served by any registry).
 * Plain service stand-in: no WeChat client here. A test or the start may set the one WeChat
 * account that signs in through setWechatAccount; with none set, sign-in and share report the
 * WeChat client as missing. */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

public class ShareSDK {

	private static String sWechatToken;

	private static String sWechatUserId;

	private static final HashMap<String, Platform> sPlatforms = new HashMap<String, Platform>();

	private ShareSDK() {
	}

	public static void initSDK(Context context) {
		// Nothing to set up: the stand-in needs no app key or client.
	}

	/** Gives the platform of this name (Wechat.NAME, WechatMoments.NAME), one object per name. */
	public static synchronized Platform getPlatform(String name) {
		Platform platform = sPlatforms.get(name);
		if (platform == null) {
			platform = new Platform(name);
			sPlatforms.put(name, platform);
		}
		return platform;
	}

	/**
	 * For tests and the start only: sets the WeChat account that signs in (its access token and
	 * openid). A null token clears it, so WeChat reads as not installed again.
	 */
	public static synchronized void setWechatAccount(String token, String userId) {
		sWechatToken = token;
		sWechatUserId = userId;
	}

	/** True when a WeChat account is set, i.e. the stand-in WeChat client is present. */
	public static synchronized boolean isWechatAccountSet() {
		return sWechatToken != null;
	}

	static synchronized String getWechatToken() {
		return sWechatToken;
	}

	static synchronized String getWechatUserId() {
		return sWechatUserId;
	}
}
