// Stand-in for the RongCloud IM SDK (io.rong.*), which no public repository serves. The chat service is a server
// that can't be had: this SDK runs in the app's process, keeps conversations and messages in memory, hands what the
// app sends to LocalChatServer and gives the app's listeners what a test delivers through it.
// RongIMClient: the connection and the local store of conversations, messages and discussions.
package io.rong.imlib;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Discussion;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RongIMClient {

	public enum ErrorCode {
		RC_CONN_USER_OR_PASSWD_ERROR, RC_NET_UNAVAILABLE, NOT_IN_DISCUSSION, NOT_IN_GROUP, PARAMETER_ERROR
	}

	public interface ConnectionStatusListener {
		enum ConnectionStatus {
			NETWORK_UNAVAILABLE, CONNECTED, CONNECTING, DISCONNECTED, KICKED_OFFLINE_BY_OTHER_CLIENT, TOKEN_INCORRECT
		}

		void onChanged(ConnectionStatus status);
	}

	public interface OnReceiveMessageListener {
		boolean onReceived(Message message, int left);
	}

	public static abstract class ResultCallback<T> {
		public abstract void onSuccess(T t);

		public abstract void onError(ErrorCode errorCode);
	}

	public static abstract class OperationCallback {
		public abstract void onSuccess();

		public abstract void onError(ErrorCode errorCode);
	}

	public static abstract class ConnectCallback extends ResultCallback<String> {
		public abstract void onTokenIncorrect();
	}

	/** Send result of the older API: success gets the message id, an error the id and the code. */
	@SuppressWarnings("rawtypes")
	public static abstract class SendMessageCallback extends ResultCallback {
		public abstract void onError(Integer messageId, ErrorCode errorCode);

		@Override
		public void onError(ErrorCode errorCode) {
			onError(null, errorCode);
		}
	}

	private static final RongIMClient instance = new RongIMClient();

	private ConnectionStatusListener.ConnectionStatus status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
	private String currentUserId;
	private OnReceiveMessageListener receiveMessageListener;
	private final List<OnReceiveMessageListener> kitReceiveListeners = new ArrayList<OnReceiveMessageListener>();
	private ConnectionStatusListener connectionStatusListener;
	private final Map<String, Conversation> conversations = new LinkedHashMap<String, Conversation>();
	private final Map<String, List<Message>> messages = new HashMap<String, List<Message>>();
	private final Map<String, Discussion> discussions = new HashMap<String, Discussion>();
	private int nextMessageId = 1;

	public static RongIMClient getInstance() {
		return instance;
	}

	/** Any token the chat server issued (LocalChatServer.issueToken) connects as its user; an empty token is refused. */
	public static void connect(String token, ConnectCallback callback) {
		if (token == null || token.trim().length() == 0) {
			instance.setStatus(ConnectionStatusListener.ConnectionStatus.TOKEN_INCORRECT);
			if (callback != null) {
				callback.onTokenIncorrect();
			}
			return;
		}
		String userId = LocalChatServer.userOfToken(token);
		synchronized (instance) {
			instance.currentUserId = userId;
		}
		instance.setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
		if (callback != null) {
			callback.onSuccess(userId);
		}
	}

	public void logout() {
		synchronized (this) {
			currentUserId = null;
		}
		setStatus(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
	}

	void setStatus(ConnectionStatusListener.ConnectionStatus newStatus) {
		ConnectionStatusListener listener;
		synchronized (this) {
			status = newStatus;
			listener = connectionStatusListener;
		}
		if (listener != null) {
			listener.onChanged(newStatus);
		}
	}

	public synchronized ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
		return status;
	}

	public synchronized String getCurrentUserId() {
		return currentUserId;
	}

	public synchronized void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
		receiveMessageListener = listener;
	}

	/** The kit's own screens (an open conversation) hear each delivered message too. */
	public synchronized void addKitReceiveListener(OnReceiveMessageListener listener) {
		kitReceiveListeners.add(listener);
	}

	public synchronized void removeKitReceiveListener(OnReceiveMessageListener listener) {
		kitReceiveListeners.remove(listener);
	}

	public synchronized void setConnectionStatusListener(ConnectionStatusListener listener) {
		connectionStatusListener = listener;
	}

	private static String key(Conversation.ConversationType type, String targetId) {
		return type.name() + ":" + targetId;
	}

	private Conversation conversationOf(Conversation.ConversationType type, String targetId) {
		String key = key(type, targetId);
		Conversation conversation = conversations.get(key);
		if (conversation == null) {
			conversation = new Conversation(type, targetId);
			conversations.put(key, conversation);
			messages.put(key, new ArrayList<Message>());
		}
		return conversation;
	}

	/** Stores an outgoing message and hands it to the chat server; false when not connected. */
	public boolean storeAndSend(Message message, String pushContent) {
		synchronized (this) {
			message.setMessageId(nextMessageId++);
			message.setMessageDirection(Message.MessageDirection.SEND);
			message.setSenderUserId(currentUserId);
			message.setSentTime(System.currentTimeMillis());
			Conversation conversation = conversationOf(message.getConversationType(), message.getTargetId());
			messages.get(key(message.getConversationType(), message.getTargetId())).add(message);
			conversation.setLatestMessage(message);
			if (status != ConnectionStatusListener.ConnectionStatus.CONNECTED) {
				message.setSentStatus(Message.SentStatus.FAILED);
				return false;
			}
		}
		LocalChatServer.accept(message, pushContent);
		message.setSentStatus(Message.SentStatus.SENT);
		return true;
	}

	/** A message the chat server delivers: stored, counted as unread, and handed to the app's listener. */
	void receive(Message message) {
		OnReceiveMessageListener listener;
		List<OnReceiveMessageListener> kitListeners;
		synchronized (this) {
			message.setMessageId(nextMessageId++);
			message.setMessageDirection(Message.MessageDirection.RECEIVE);
			message.setSentStatus(Message.SentStatus.RECEIVED);
			message.setReceivedTime(System.currentTimeMillis());
			Conversation conversation = conversationOf(message.getConversationType(), message.getTargetId());
			messages.get(key(message.getConversationType(), message.getTargetId())).add(message);
			conversation.setLatestMessage(message);
			MessageTag tag = message.getContent().getClass().getAnnotation(MessageTag.class);
			if (tag == null || (tag.flag() & MessageTag.ISCOUNTED) == MessageTag.ISCOUNTED) {
				conversation.setUnreadMessageCount(conversation.getUnreadMessageCount() + 1);
			}
			listener = receiveMessageListener;
			kitListeners = new ArrayList<OnReceiveMessageListener>(kitReceiveListeners);
		}
		if (listener != null) {
			listener.onReceived(message, 0);
		}
		for (OnReceiveMessageListener kitListener : kitListeners) {
			kitListener.onReceived(message, 0);
		}
	}

	/** Conversations of the given types (all when none given), those set on top first, then the latest first. */
	public void getConversationList(ResultCallback<List<Conversation>> callback, Conversation.ConversationType... types) {
		List<Conversation> result = new ArrayList<Conversation>();
		synchronized (this) {
			List<Conversation.ConversationType> wanted = Arrays.asList(types);
			for (Conversation conversation : conversations.values()) {
				if (wanted.isEmpty() || wanted.contains(conversation.getConversationType())) {
					result.add(conversation);
				}
			}
		}
		Collections.sort(result, new Comparator<Conversation>() {
			@Override
			public int compare(Conversation a, Conversation b) {
				if (a.isTop() != b.isTop()) {
					return a.isTop() ? -1 : 1;
				}
				return Long.compare(timeOf(b.getLatestMessage()), timeOf(a.getLatestMessage()));
			}
		});
		callback.onSuccess(result);
	}

	private static long timeOf(Message message) {
		if (message == null) {
			return 0;
		}
		return Math.max(message.getSentTime(), message.getReceivedTime());
	}

	public synchronized Conversation getConversation(Conversation.ConversationType type, String targetId) {
		return conversations.get(key(type, targetId));
	}

	public synchronized Conversation getOrCreateConversation(Conversation.ConversationType type, String targetId) {
		return conversationOf(type, targetId);
	}

	public synchronized List<Message> getMessages(Conversation.ConversationType type, String targetId) {
		List<Message> list = messages.get(key(type, targetId));
		return list == null ? new ArrayList<Message>() : new ArrayList<Message>(list);
	}

	public synchronized boolean removeConversation(Conversation.ConversationType type, String targetId) {
		messages.remove(key(type, targetId));
		return conversations.remove(key(type, targetId)) != null;
	}

	public synchronized boolean clearMessages(Conversation.ConversationType type, String targetId) {
		List<Message> list = messages.get(key(type, targetId));
		if (list == null) {
			return false;
		}
		list.clear();
		Conversation conversation = conversations.get(key(type, targetId));
		conversation.setLatestMessage(null);
		conversation.setUnreadMessageCount(0);
		return true;
	}

	public synchronized void clearUnread(Conversation.ConversationType type, String targetId) {
		Conversation conversation = conversations.get(key(type, targetId));
		if (conversation != null) {
			conversation.setUnreadMessageCount(0);
		}
	}

	public synchronized Discussion createDiscussion(String name, List<String> memberIds) {
		List<String> members = new ArrayList<String>();
		members.add(currentUserId);
		for (String id : memberIds) {
			if (!members.contains(id)) {
				members.add(id);
			}
		}
		Discussion discussion = new Discussion("discussion-" + (discussions.size() + 1), name, currentUserId, members);
		discussions.put(discussion.getId(), discussion);
		conversationOf(Conversation.ConversationType.DISCUSSION, discussion.getId()).setConversationTitle(name);
		return discussion;
	}

	public synchronized Discussion findDiscussion(String discussionId) {
		return discussions.get(discussionId);
	}

	public void setDiscussionName(String discussionId, String name, OperationCallback callback) {
		Discussion discussion = findDiscussion(discussionId);
		if (discussion == null || !discussion.getMemberIdList().contains(getCurrentUserId())) {
			callback.onError(ErrorCode.NOT_IN_DISCUSSION);
			return;
		}
		synchronized (this) {
			discussion.setName(name);
			conversationOf(Conversation.ConversationType.DISCUSSION, discussionId).setConversationTitle(name);
		}
		callback.onSuccess();
	}
}
