// Stand-in for the RongCloud IM SDK (io.rong.*), which no public repository serves. The chat service is a server
// that can't be had: this SDK runs in the app's process, keeps conversations and messages in memory, hands what the
// app sends to LocalChatServer and gives the app's listeners what a test delivers through it.
// UIConversation: a conversation as the conversation list shows it.
package io.rong.imkit.model;

import io.rong.imlib.model.Conversation;

public class UIConversation {
	private final Conversation conversation;
	private final String title;

	public UIConversation(Conversation conversation, String title) {
		this.conversation = conversation;
		this.title = title;
	}

	public Conversation.ConversationType getConversationType() {
		return conversation.getConversationType();
	}

	public String getConversationTargetId() {
		return conversation.getTargetId();
	}

	public String getUIConversationTitle() {
		return title;
	}

	public int getUnReadMessageCount() {
		return conversation.getUnreadMessageCount();
	}

	public Conversation getConversation() {
		return conversation;
	}
}
