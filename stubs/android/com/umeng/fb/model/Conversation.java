/* Stand-in for Umeng feedback Conversation (the SDK is not served by any registry): keeps the
 * replies in memory; sync marks the unsent user replies as sent and reports them to the listener
 * on the main thread (no developer replies ever arrive). */
package com.umeng.fb.model;

import android.os.Handler;
import android.os.Looper;

import com.umeng.fb.SyncListener;

import java.util.ArrayList;
import java.util.List;

public class Conversation {

	private final List<Reply> replyList = new ArrayList<Reply>();

	public synchronized void addUserReply(String content) {
		replyList.add(new Reply(content, Reply.TYPE_USER_REPLY));
	}

	/** Every reply of the conversation, oldest first (a copy). */
	public synchronized List<Reply> getReplyList() {
		return new ArrayList<Reply>(replyList);
	}

	public void sync(final SyncListener listener) {
		final List<Reply> sentList = new ArrayList<Reply>();
		synchronized (this) {
			for (Reply reply : replyList) {
				if (Reply.TYPE_USER_REPLY.equals(reply.type) && !reply.sent) {
					reply.sent = true;
					sentList.add(reply);
				}
			}
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				listener.onSendUserReply(sentList);
				listener.onReceiveDevReply(new ArrayList<Reply>());
			}
		});
	}
}
