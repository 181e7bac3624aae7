/* Stand-in for Umeng feedback FeedbackAgent (the SDK is not served by any registry): gives the
 * one feedback conversation of the process, kept in memory, and the user's contact info. */
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

public class FeedbackAgent {

	private static final Conversation sDefaultConversation = new Conversation();

	private static UserInfo sUserInfo;

	public FeedbackAgent(Context context) {
	}

	public Conversation getDefaultConversation() {
		return sDefaultConversation;
	}

	/** The contact info set last, or null when none was set. */
	public UserInfo getUserInfo() {
		return sUserInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		sUserInfo = userInfo;
	}
}
