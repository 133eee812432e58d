// Stand-in for the RongCloud IM SDK (io.rong.*), which no public repository serves. The chat service is a server
// that can't be had: this SDK runs in the app's process, keeps conversations and messages in memory, hands what the
// app sends to LocalChatServer and gives the app's listeners what a test delivers through it.
package io.rong.imlib.model;

public class Message {
	public enum SentStatus {
		SENDING, FAILED, SENT, RECEIVED, READ
	}

	public enum MessageDirection {
		SEND, RECEIVE
	}

	private int messageId;
	private String targetId;
	private Conversation.ConversationType conversationType;
	private MessageContent content;
	private String objectName;
	private String senderUserId;
	private String extra;
	private long sentTime;
	private long receivedTime;
	private SentStatus sentStatus = SentStatus.SENDING;
	private MessageDirection messageDirection = MessageDirection.SEND;

	public static Message obtain(String targetId, Conversation.ConversationType type, MessageContent content) {
		Message message = new Message();
		message.targetId = targetId;
		message.conversationType = type;
		message.setContent(content);
		return message;
	}

	public MessageContent getContent() {
		return content;
	}

	public void setContent(MessageContent content) {
		this.content = content;
		this.objectName = content == null ? null : objectNameOf(content.getClass());
	}

	/** The wire name of a content type, from its MessageTag. */
	public static String objectNameOf(Class<?> type) {
		io.rong.imlib.MessageTag tag = type.getAnnotation(io.rong.imlib.MessageTag.class);
		return tag == null ? type.getSimpleName() : tag.value();
	}

	public String getObjectName() {
		return objectName;
	}

	public int getMessageId() {
		return messageId;
	}

	public void setMessageId(int messageId) {
		this.messageId = messageId;
	}

	public String getTargetId() {
		return targetId;
	}

	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}

	public Conversation.ConversationType getConversationType() {
		return conversationType;
	}

	public void setConversationType(Conversation.ConversationType conversationType) {
		this.conversationType = conversationType;
	}

	public String getSenderUserId() {
		return senderUserId;
	}

	public void setSenderUserId(String senderUserId) {
		this.senderUserId = senderUserId;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public long getSentTime() {
		return sentTime;
	}

	public void setSentTime(long sentTime) {
		this.sentTime = sentTime;
	}

	public long getReceivedTime() {
		return receivedTime;
	}

	public void setReceivedTime(long receivedTime) {
		this.receivedTime = receivedTime;
	}

	public SentStatus getSentStatus() {
		return sentStatus;
	}

	public void setSentStatus(SentStatus sentStatus) {
		this.sentStatus = sentStatus;
	}

	public MessageDirection getMessageDirection() {
		return messageDirection;
	}

	public void setMessageDirection(MessageDirection messageDirection) {
		this.messageDirection = messageDirection;
	}
}
