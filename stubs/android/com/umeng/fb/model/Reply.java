/* Stand-in for Umeng feedback Reply (the SDK is not served by any registry): one message of the
 * feedback conversation, from the user. */
package com.umeng.fb.model;

public class Reply {

	public static final String TYPE_USER_REPLY = "user_reply";

	public final String content;

	public final String type;

	/** False until the conversation's sync has sent it. */
	boolean sent;

	Reply(String content, String type) {
		this.content = content;
		this.type = type;
	}

	/** FeedBackActivty logs the sent list. */
	@Override
	public String toString() {
		return "Reply{type=" + type + ", content=" + content + "}";
	}
}
