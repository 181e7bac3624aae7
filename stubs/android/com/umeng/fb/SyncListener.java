/* Stand-in for Umeng feedback SyncListener (the SDK is not served by any registry): the result
 * of Conversation.sync, delivered on the main thread. */
package com.umeng.fb;

import com.umeng.fb.model.Reply;

import java.util.List;

public interface SyncListener {

	void onReceiveDevReply(List<Reply> replyList);

	void onSendUserReply(List<Reply> replyList);
}
