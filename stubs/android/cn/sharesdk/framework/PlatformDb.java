/* Stand-in for ShareSDK's PlatformDb (the SDK is not served by any registry): the signed-in
 * account of a platform, its access token and user id (WeChat openid). */
package cn.sharesdk.framework;

public class PlatformDb {

	private String token;

	private String userId;

	public String getToken() {
		return token;
	}

	public String getUserId() {
		return userId;
	}

	void set(String token, String userId) {
		this.token = token;
		this.userId = userId;
	}
}
