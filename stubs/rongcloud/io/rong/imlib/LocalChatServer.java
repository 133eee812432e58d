// Stand-in for the RongCloud IM SDK (io.rong.*), which no public repository serves. The chat service is a server
// that can't be had: this SDK runs in the app's process, keeps conversations and messages in memory, hands what the
// app sends to LocalChatServer and gives the app's listeners what a test delivers through it.
// LocalChatServer: the chat server's side, which can't be had. It issues tokens, keeps what the app sends
// (encoded the way it goes on the wire) and delivers to the app what a test or the launcher gives it.
package io.rong.imlib;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class LocalChatServer {

	/** One message as the server got it. */
	public static class Envelope {
		public final Conversation.ConversationType conversationType;
		public final String targetId;
		public final String senderUserId;
		public final String objectName;
		public final byte[] content;
		public final String pushContent;

		Envelope(Conversation.ConversationType conversationType, String targetId, String senderUserId, String objectName,
				byte[] content, String pushContent) {
			this.conversationType = conversationType;
			this.targetId = targetId;
			this.senderUserId = senderUserId;
			this.objectName = objectName;
			this.content = content;
			this.pushContent = pushContent;
		}
	}

	private static final Map<String, String> tokens = new HashMap<String, String>();
	private static final List<Envelope> received = new ArrayList<Envelope>();

	public static synchronized String issueToken(String userId) {
		String token = UUID.randomUUID().toString() + "@" + userId;
		tokens.put(token, userId);
		return token;
	}

	/** The user a token was issued to; a token from elsewhere stands for itself. */
	static synchronized String userOfToken(String token) {
		String userId = tokens.get(token);
		return userId != null ? userId : token;
	}

	static synchronized void accept(Message message, String pushContent) {
		received.add(new Envelope(message.getConversationType(), message.getTargetId(), message.getSenderUserId(),
				message.getObjectName(), message.getContent().encode(), pushContent));
	}

	/** What the app has sent, oldest first. */
	public static synchronized List<Envelope> getReceived() {
		return new ArrayList<Envelope>(received);
	}

	/**
	 * Delivers a message from senderUserId into the app's conversation (type, targetId): the content goes through
	 * its wire form (encode, then the type's byte[] constructor) as it would from the real server.
	 */
	public static Message deliver(Conversation.ConversationType type, String targetId, String senderUserId, MessageContent content) {
		String objectName = Message.objectNameOf(content.getClass());
		Class<? extends MessageContent> decoder = content.getClass();
		MessageContent decoded;
		try {
			Constructor<? extends MessageContent> constructor = decoder.getDeclaredConstructor(byte[].class);
			constructor.setAccessible(true);
			decoded = constructor.newInstance((Object) content.encode());
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("no decoder for " + objectName, e);
		}
		Message message = Message.obtain(targetId, type, decoded);
		message.setSenderUserId(senderUserId);
		message.setSentTime(System.currentTimeMillis());
		RongIMClient.getInstance().receive(message);
		return message;
	}
}
