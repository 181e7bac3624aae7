/* Stand-in for Umeng feedback Reply (the SDK is not served by any registry): one message of the
 * feedback conversation, from the user or from the developer. */
package com.umeng.fb.model;

public class Reply {

	public static final String TYPE_USER_REPLY = "user_reply";

	public static final String TYPE_DEV_REPLY = "dev_reply";

	public final String content;

	public final String type;

	public final long created_at;

	/** False until the conversation's sync has sent it. */
	boolean sent;

	Reply(String content, String type) {
		this.content = content;
		this.type = type;
		this.created_at = System.currentTimeMillis();
	}

	@Override
	public String toString() {
		return "Reply{type=" + type + ", content=" + content + ", created_at=" + created_at + "}";
	}
}
