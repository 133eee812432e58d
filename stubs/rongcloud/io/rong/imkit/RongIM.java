// Stand-in for the RongCloud IM SDK (io.rong.*), which no public repository serves. The chat service is a server
// that can't be had: this SDK runs in the app's process, keeps conversations and messages in memory, hands what the
// app sends to LocalChatServer and gives the app's listeners what a test delivers through it.
// RongIM: the kit's entry point: connection, sending, conversations and discussions, the app's providers and
// listeners, and the rong:// screens of the kit.
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import io.rong.imkit.model.GroupUserInfo;
import io.rong.imkit.model.UIConversation;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Discussion;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.util.List;

public class RongIM {

	public interface UserInfoProvider {
		UserInfo getUserInfo(String userId);
	}

	public interface GroupInfoProvider {
		Group getGroupInfo(String groupId);
	}

	public interface GroupUserInfoProvider {
		GroupUserInfo getGroupUserInfo(String groupId, String userId);
	}

	public interface IGroupMemberCallback {
		void onGetGroupMembersResult(List<UserInfo> members);
	}

	public interface IGroupMembersProvider {
		void getGroupMembers(String groupId, IGroupMemberCallback callback);
	}

	public interface LocationProvider {
		interface LocationCallback {
			void onSuccess(MessageContent locationMessage);

			void onFailure(String message);
		}

		void onStartLocation(Context context, LocationCallback callback);
	}

	public interface ConversationBehaviorListener {
		boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo);

		boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo);

		boolean onMessageClick(Context context, View view, Message message);

		boolean onMessageLinkClick(Context context, String link);

		boolean onMessageLongClick(Context context, View view, Message message);
	}

	public interface ConversationListBehaviorListener {
		boolean onConversationPortraitClick(Context context, Conversation.ConversationType conversationType, String targetId);

		boolean onConversationPortraitLongClick(Context context, Conversation.ConversationType conversationType, String targetId);

		boolean onConversationLongClick(Context context, View view, UIConversation conversation);

		boolean onConversationClick(Context context, View view, UIConversation conversation);
	}

	public interface OnSendMessageListener {
		Message onSend(Message message);

		boolean onSent(Message message, SentMessageErrorCode sentMessageErrorCode);
	}

	public interface OnSelectMemberListener {
		void startSelectMember(Context context, Conversation.ConversationType conversationType, String conversationId);
	}

	public enum SentMessageErrorCode {
		UNKNOWN, NOT_IN_DISCUSSION, NOT_IN_GROUP, NOT_IN_CHATROOM, REJECTED_BY_BLACKLIST, NOT_FOLLOWED
	}

	private static final RongIM instance = new RongIM();
	static UserInfoProvider userInfoProvider;
	static boolean cacheUserInfo;
	static GroupInfoProvider groupInfoProvider;
	static LocationProvider locationProvider;
	static ConversationBehaviorListener conversationBehaviorListener;
	static ConversationListBehaviorListener conversationListBehaviorListener;
	private IGroupMembersProvider groupMembersProvider;
	private Conversation.ConversationType[] readReceiptTypes = new Conversation.ConversationType[0];
	private boolean newComingMessageIcon;
	private boolean unreadMessageIcon;

	/** Called once by the application before anything else of the kit. */
	public static void init(Context context) {
		RongContext.init(context);
	}

	public static RongIM getInstance() {
		return instance;
	}

	public static void connect(String token, RongIMClient.ConnectCallback callback) {
		RongIMClient.connect(token, callback);
	}

	public void logout() {
		RongIMClient.getInstance().logout();
	}

	public RongIMClient.ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
		return RongIMClient.getInstance().getCurrentConnectionStatus();
	}

	public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
		conversationBehaviorListener = listener;
	}

	public static void setConversationListBehaviorListener(ConversationListBehaviorListener listener) {
		conversationListBehaviorListener = listener;
	}

	public static ConversationListBehaviorListener getConversationListBehaviorListener() {
		return conversationListBehaviorListener;
	}

	public static void setConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
		RongIMClient.getInstance().setConnectionStatusListener(listener);
	}

	public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
		RongIMClient.getInstance().setOnReceiveMessageListener(listener);
	}

	public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
		userInfoProvider = provider;
		cacheUserInfo = isCacheUserInfo;
	}

	public static void setGroupInfoProvider(GroupInfoProvider provider, boolean isCacheGroupInfo) {
		groupInfoProvider = provider;
	}

	public static void setLocationProvider(LocationProvider provider) {
		locationProvider = provider;
	}

	public void setGroupMembersProvider(IGroupMembersProvider provider) {
		groupMembersProvider = provider;
	}

	public void setReadReceiptConversationTypeList(Conversation.ConversationType... types) {
		readReceiptTypes = types;
	}

	public void enableNewComingMessageIcon(boolean enable) {
		newComingMessageIcon = enable;
	}

	public void enableUnreadMessageIcon(boolean enable) {
		unreadMessageIcon = enable;
	}

	public void refreshUserInfoCache(UserInfo userInfo) {
		if (userInfo != null && RongContext.getInstance() != null) {
			RongContext.getInstance().putUserInfo(userInfo);
		}
	}

	public void refreshDiscussionCache(Discussion discussion) {
		if (discussion != null) {
			RongIMClient.getInstance().getOrCreateConversation(Conversation.ConversationType.DISCUSSION, discussion.getId())
					.setConversationTitle(discussion.getName());
		}
	}

	/** Sends a message; the callback hears it attached, then sent or failed (not connected). */
	public void sendMessage(Message message, String pushContent, String pushData, IRongCallback.ISendMessageCallback callback) {
		boolean sent = RongIMClient.getInstance().storeAndSend(message, pushContent);
		if (callback != null) {
			callback.onAttached(message);
			if (sent) {
				callback.onSuccess(message);
			} else {
				callback.onError(message, RongIMClient.ErrorCode.RC_NET_UNAVAILABLE);
			}
		}
	}

	/** The older form: resultCallback gets the stored message, sendCallback the message id or the error. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content, String pushContent,
			String pushData, RongIMClient.SendMessageCallback sendCallback, RongIMClient.ResultCallback resultCallback) {
		Message message = Message.obtain(targetId, type, content);
		boolean sent = RongIMClient.getInstance().storeAndSend(message, pushContent);
		if (resultCallback != null) {
			resultCallback.onSuccess(message);
		}
		if (sendCallback != null) {
			if (sent) {
				sendCallback.onSuccess(message.getMessageId());
			} else {
				sendCallback.onError(message.getMessageId(), RongIMClient.ErrorCode.RC_NET_UNAVAILABLE);
			}
		}
	}

	public void getConversation(Conversation.ConversationType type, String targetId, RongIMClient.ResultCallback<Conversation> callback) {
		callback.onSuccess(RongIMClient.getInstance().getConversation(type, targetId));
	}

	public void removeConversation(Conversation.ConversationType type, String targetId, RongIMClient.ResultCallback<Boolean> callback) {
		boolean removed = RongIMClient.getInstance().removeConversation(type, targetId);
		if (callback != null) {
			callback.onSuccess(removed);
		}
	}

	public void clearMessages(Conversation.ConversationType type, String targetId, RongIMClient.ResultCallback<Boolean> callback) {
		boolean cleared = RongIMClient.getInstance().clearMessages(type, targetId);
		if (callback != null) {
			callback.onSuccess(cleared);
		}
	}

	public void clearTextMessageDraft(Conversation.ConversationType type, String targetId, RongIMClient.ResultCallback<Boolean> callback) {
		Conversation conversation = RongIMClient.getInstance().getConversation(type, targetId);
		if (conversation != null) {
			conversation.setDraft(null);
		}
		if (callback != null) {
			callback.onSuccess(conversation != null);
		}
	}

	public void setConversationToTop(Conversation.ConversationType type, String targetId, boolean isTop,
			RongIMClient.ResultCallback<Boolean> callback) {
		RongIMClient.getInstance().getOrCreateConversation(type, targetId).setTop(isTop);
		if (callback != null) {
			callback.onSuccess(true);
		}
	}

	public void getConversationNotificationStatus(Conversation.ConversationType type, String targetId,
			RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus> callback) {
		Conversation conversation = RongIMClient.getInstance().getConversation(type, targetId);
		callback.onSuccess(conversation == null ? Conversation.ConversationNotificationStatus.NOTIFY : conversation.getNotificationStatus());
	}

	public void setConversationNotificationStatus(Conversation.ConversationType type, String targetId,
			Conversation.ConversationNotificationStatus status, RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus> callback) {
		RongIMClient.getInstance().getOrCreateConversation(type, targetId).setNotificationStatus(status);
		if (callback != null) {
			callback.onSuccess(status);
		}
	}

	public void getDiscussion(String discussionId, RongIMClient.ResultCallback<Discussion> callback) {
		Discussion discussion = RongIMClient.getInstance().findDiscussion(discussionId);
		if (discussion == null || !discussion.getMemberIdList().contains(RongIMClient.getInstance().getCurrentUserId())) {
			callback.onError(RongIMClient.ErrorCode.NOT_IN_DISCUSSION);
		} else {
			callback.onSuccess(discussion);
		}
	}

	public void addMemberToDiscussion(String discussionId, List<String> userIds, RongIMClient.OperationCallback callback) {
		Discussion discussion = RongIMClient.getInstance().findDiscussion(discussionId);
		if (discussion == null) {
			callback.onError(RongIMClient.ErrorCode.NOT_IN_DISCUSSION);
			return;
		}
		synchronized (RongIMClient.getInstance()) {
			for (String id : userIds) {
				if (!discussion.getMemberIdList().contains(id)) {
					discussion.getMemberIdList().add(id);
				}
			}
		}
		callback.onSuccess();
	}

	public void quitDiscussion(String discussionId, RongIMClient.OperationCallback callback) {
		Discussion discussion = RongIMClient.getInstance().findDiscussion(discussionId);
		String me = RongIMClient.getInstance().getCurrentUserId();
		if (discussion == null || !discussion.getMemberIdList().contains(me)) {
			callback.onError(RongIMClient.ErrorCode.NOT_IN_DISCUSSION);
			return;
		}
		synchronized (RongIMClient.getInstance()) {
			discussion.getMemberIdList().remove(me);
		}
		callback.onSuccess();
	}

	/** Makes a discussion of the current user and the given users and opens it. */
	public void createDiscussionChat(Context context, List<String> userIds, String title) {
		Discussion discussion = RongIMClient.getInstance().createDiscussion(title, userIds);
		startConversation(context, Conversation.ConversationType.DISCUSSION, discussion.getId(), title);
	}

	/** Opens the kit's conversation screen: rong://<package>/conversation/<type>?targetId=..&title=.. */
	public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
		Conversation conversation = RongIMClient.getInstance().getOrCreateConversation(type, targetId);
		if (title != null && conversation.getConversationTitle() == null) {
			conversation.setConversationTitle(title);
		}
		RongIMClient.getInstance().clearUnread(type, targetId);
		Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon().appendPath("conversation")
				.appendPath(type.getName()).appendQueryParameter("targetId", targetId)
				.appendQueryParameter("title", title == null ? "" : title).build();
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/** Opens the kit's profile screen of a public service: rong://<package>/publicServiceProfile/<type>?targetId=.. */
	public void startPublicServiceProfile(Context context, Conversation.ConversationType type, String targetId) {
		Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon().appendPath("publicServiceProfile")
				.appendPath(type.getName()).appendQueryParameter("targetId", targetId).build();
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
