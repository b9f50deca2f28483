// Replacement for the Easemob chat SDK 2.x conversation: the messages of one user held in memory, loaded from the store of EMChatManager.
package com.easemob.chat;

import java.util.List;

public class EMConversation {

	private final String username;
	private final List<EMMessage> messages;

	EMConversation(String username) {
		this.username = username;
		// like the SDK, a conversation starts with its latest message in memory
		messages = EMChatManager.getInstance().loadMessages(username, null, 1);
	}

	/** The messages in memory, oldest first; new and older loaded messages are added to this list. */
	public List<EMMessage> getAllMessages() {
		return messages;
	}

	/** All messages of this conversation in the store. */
	public int getAllMsgCount() {
		return EMChatManager.getInstance().countMessages(username);
	}

	/** Loads up to pageSize messages older than startMsgId into memory, in front of the others. */
	public List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
		List<EMMessage> older = EMChatManager.getInstance().loadMessages(username, startMsgId, pageSize);
		messages.addAll(0, older);
		return older;
	}
}
