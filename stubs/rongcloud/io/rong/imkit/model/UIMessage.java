// Stand-in for the RongCloud IM SDK (io.rong.*), which no public repository serves. The chat service is a server
// that can't be had: this SDK runs in the app's process, keeps conversations and messages in memory, hands what the
// app sends to LocalChatServer and gives the app's listeners what a test delivers through it.
// UIMessage: a message as the conversation screen shows it.
package io.rong.imkit.model;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

public class UIMessage {
	private final Message message;

	public UIMessage(Message message) {
		this.message = message;
	}

	public MessageContent getContent() {
		return message.getContent();
	}

	public Message.MessageDirection getMessageDirection() {
		return message.getMessageDirection();
	}
}
