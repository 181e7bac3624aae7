/* Stand-in for ShareSDK's Platform (the SDK is not served by any registry). Plain service
 * stand-in: showUser signs in the WeChat account set through ShareSDK.setWechatAccount and share
 * completes at once; with no account set both report WechatClientNotExistException. Every callback
 * is posted to the main thread. */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import cn.sharesdk.wechat.utils.WechatClientNotExistException;

import java.util.HashMap;

public class Platform {

	public static final int SHARE_WEBPAGE = 4;

	public static final int ACTION_USER_INFOR = 8;

	public static final int ACTION_SHARE = 9;

	private final String name;

	private final PlatformDb db = new PlatformDb();

	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public PlatformDb getDb() {
		return db;
	}

	/** True while an account is signed in on this platform. */
	public boolean isValid() {
		return db.getToken() != null;
	}

	public void removeAccount() {
		db.set(null, null);
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** Single sign-on through the client or a web page: nothing to choose in the stand-in. */
	public void SSOSetting(boolean disabled) {
	}

	/** Signs in the set WeChat account and reports its user info (action 8). */
	public void showUser(String account) {
		if (!ShareSDK.isWechatAccountSet()) {
			postError(ACTION_USER_INFOR, new WechatClientNotExistException());
			return;
		}
		db.set(ShareSDK.getWechatToken(), ShareSDK.getWechatUserId());
		// The result map carries only openid in this stub, while ShareSDK's WeChat user info also
		// holds fields such as nickname and headimgurl.
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("openid", db.getUserId());
		postComplete(ACTION_USER_INFOR, res);
	}

	/** Shares through the WeChat client, which must be present (an account set). */
	public void share(ShareParams params) {
		if (!ShareSDK.isWechatAccountSet()) {
			postError(ACTION_SHARE, new WechatClientNotExistException());
			return;
		}
		postComplete(ACTION_SHARE, new HashMap<String, Object>());
	}

	private void postComplete(final int action, final HashMap<String, Object> res) {
		final PlatformActionListener l = listener;
		if (l == null) {
			return;
		}
		// Callbacks are posted to the main thread in this stub, unlike ShareSDK itself, which
		// calls the listener from a worker thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				l.onComplete(Platform.this, action, res);
			}
		});
	}

	private void postError(final int action, final Throwable throwable) {
		final PlatformActionListener l = listener;
		if (l == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				l.onError(Platform.this, action, throwable);
			}
		});
	}

	/** The share and sign-in screens log the platform. */
	@Override
	public String toString() {
		return "Platform[" + name + "]";
	}

	/** What a share sends: title, text, image url, link and the share type (SHARE_WEBPAGE); the
	 * stand-in shares nothing, so none of it is kept. */
	public static class ShareParams {

		public void setTitle(String title) {
		}

		public void setText(String text) {
		}

		public void setImageUrl(String imageUrl) {
		}

		public void setUrl(String url) {
		}

		public void setShareType(int shareType) {
		}
	}
}
