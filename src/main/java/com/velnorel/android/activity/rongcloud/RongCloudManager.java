/*
 * Connects the RongCloud IM kit to the app. One shared instance registers itself as the kit's
 * listener and provider for conversation clicks, connection changes, incoming and outgoing
 * messages, user info and location. init must run before getInstance returns anything other than
 * null, and construction registers every listener with the static RongIM API. User lookups read
 * the local session store and refresh it with an HTTP request whose reply also updates the kit's
 * user cache. Message clicks turn custom message payloads into intents for the app's record
 * screens, and a kicked-offline status change passes through a Handler to show a logoff prompt.
 */
package com.velnorel.android.activity.rongcloud;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.activity.common.mycenter.MyHomePageActivity;
import com.velnorel.android.activity.crm.account.AccountHomePageActivity;
import com.velnorel.android.activity.crm.account.ContactHomePageActivity;
import com.velnorel.android.activity.crm.approval.ApprovalDetailActivity;
import com.velnorel.android.activity.crm.dynamic.FreshDetailActivity;
import com.velnorel.android.activity.crm.event.EventViewGraphActivity;
import com.velnorel.android.activity.customizable.GenericHomePageActivity;
import com.velnorel.android.activity.rongcloud.message.AgreedFriendRequestMessage;
import com.velnorel.android.activity.rongcloud.message.CustomExtensionModule;
import com.velnorel.android.activity.rongcloud.message.GoldAwardMessage;
import com.velnorel.android.activity.rongcloud.message.ModuleRecordReferenceMessage;
import com.velnorel.android.activity.rongcloud.message.TaskAndApprovalMessage;
import com.velnorel.android.activity.rongcloud.message.WorkReportMessage;
import com.velnorel.android.activity.rongcloud.message.file.NewFileMessage;
import com.velnorel.android.activity.rongcloud.message.file.RongFileMessage;
import com.velnorel.android.model.DynamicListViewJsonEntity;
import com.velnorel.android.model.rongim.UserInfos;
import com.velnorel.android.utils.DialogUtils;
import com.velnorel.android.utils.FileSizeUtils;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.FileTransfer;
import com.velnorel.android.utils.i18n.LanguageManager;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.GroupUserInfo;
import io.rong.imkit.model.UIConversation;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Discussion;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ContactNotificationMessage;
import io.rong.message.DiscussionNotificationMessage;
import io.rong.message.FileMessage;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.LocationMessage;
import io.rong.message.PublicServiceMultiRichContentMessage;
import io.rong.message.PublicServiceRichContentMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All callbacks live in one object so they share the stored context; many of the boolean callbacks
 * only log and return false, which leaves the kit's default behaviour in place.
 */
public final class RongCloudManager implements Handler.Callback, RongIM.ConversationBehaviorListener,
        RongIM.ConversationListBehaviorListener, RongIM.GroupInfoProvider, RongIM.GroupUserInfoProvider,
        RongIM.UserInfoProvider, RongIM.IGroupMembersProvider, RongIM.LocationProvider,
        RongIMClient.OnReceiveMessageListener, RongIM.OnSendMessageListener,
        RongIMClient.ConnectionStatusListener {
    private static final String TAG = RongCloudManager.class.getSimpleName();
    /**
     * Created lazily by init and null until then, so callers of getInstance must cope with null.
     */
    private static RongCloudManager instance;

    /**
     * The context given to the first init call, kept for the life of the singleton and used for
     * toasts, dialogs, HTTP feedback and the public service profile screen.
     */
    private Context context;
    /**
     * Handler whose callback is this object; handleMessage returns false, so anything sent to it
     * falls through to the Handler's own empty handling.
     */
    private Handler eventHandler;

    /**
     * The unsynchronized check skips the lock once the instance exists, and the second check
     * inside the lock stops two racing threads from both constructing it. Later calls ignore their
     * context argument.
     */
    public static void init(Context context) {
        if (instance == null) {
            synchronized (RongCloudManager.class) {
                if (instance == null) {
                    instance = new RongCloudManager(context);
                }
            }
        }
    }

    /**
     * Both this handler and the logoffHandler field are created without a Looper argument, so they
     * bind to the looper of the thread that calls init; that thread must have one, or Handler
     * construction throws.
     */
    private RongCloudManager(Context context) {
        this.context = context;
        registerListeners();
        eventHandler = new Handler(this);
    }

    public static RongCloudManager getInstance() {
        return instance;
    }

    /**
     * User info is provided with the caching flag set to true and group info with it set to false;
     * then the custom extension module, read receipts, new-message and unread icons and the group
     * member provider are set up.
     */
    private void registerListeners() {
        RongIM.setConversationBehaviorListener(this);
        RongIM.setConversationListBehaviorListener(this);
        RongIM.setConnectionStatusListener(this);
        RongIM.setUserInfoProvider(this, true);
        RongIM.setGroupInfoProvider(this, false);
        RongIM.setLocationProvider(this);
        registerExtensionModules();
        setReadReceiptTypes();
        RongIM.getInstance().enableNewComingMessageIcon(true); // 开启新消息提醒
        RongIM.getInstance().enableUnreadMessageIcon(true);
        RongIM.getInstance().setGroupMembersProvider(this);// 群组成员提供者
    }

    /**
     * Read receipts are turned on only for private, group and discussion conversations; other
     * types, such as public service, keep the kit's default.
     */
    private void setReadReceiptTypes() {
        Conversation.ConversationType[] types = {Conversation.ConversationType.PRIVATE,
                Conversation.ConversationType.GROUP, Conversation.ConversationType.DISCUSSION};
        RongIM.getInstance().setReadReceiptConversationTypeList(types);// 开启消息回执
    }

    // 用自定义扩展模块替换默认扩展模块
    private void registerExtensionModules() {
        // The receive listener is installed here as well, so onReceived is active from
        // construction.
        RongIM.setOnReceiveMessageListener(this);
        List<IExtensionModule> moduleList = RongExtensionManager.getInstance().getExtensionModules();
        IExtensionModule defaultModule = null;
        if (moduleList != null) {
            for (IExtensionModule module : moduleList) {
                if (module instanceof DefaultExtensionModule) {
                    defaultModule = module;
                    break;
                }
            }
            // The swap happens only when a DefaultExtensionModule is found; with a null list or no
            // default module, nothing is unregistered and CustomExtensionModule is never added.
            if (defaultModule != null) {
                RongExtensionManager.getInstance().unregisterExtensionModule(defaultModule);
                RongExtensionManager.getInstance().registerExtensionModule(new CustomExtensionModule());
            }
        }
    }

    /**
     * Sets the same two listeners again through the RongIM instance, not through the static
     * setters used at construction.
     */
    public void registerMessageListeners() {
        // 设置消息接收监听器。
        RongIM.getInstance().setOnReceiveMessageListener(this);
        RongIM.getInstance().setConnectionStatusListener(this);
    }

    // 消息接收的监听器
    @Override
    public boolean onReceived(io.rong.imlib.model.Message message, int nLeft) {
        MessageContent messageContent = message.getContent();
        if (messageContent instanceof TextMessage) {// 文本消息
            TextMessage textMessage = (TextMessage) messageContent;
            textMessage.getExtra();
            Log.d(TAG, "onReceived-TextMessage:" + textMessage.getContent());
        } else if (messageContent instanceof ImageMessage) {// 图片消息
            ImageMessage imageMessage = (ImageMessage) messageContent;
            Log.d(TAG, "onReceived-ImageMessage:" + imageMessage.getRemoteUri());
        } else if (messageContent instanceof VoiceMessage) {// 语音消息
            VoiceMessage voiceMessage = (VoiceMessage) messageContent;
            Log.d(TAG, "onReceived-voiceMessage:" + voiceMessage.getUri().toString());
        } else if (messageContent instanceof RichContentMessage) {// 图文消息
            RichContentMessage richContentMessage = (RichContentMessage) messageContent;
            Log.d(TAG, "onReceived-RichContentMessage:" + richContentMessage.getContent());
        } else if (messageContent instanceof InformationNotificationMessage) {// 小灰条消息
        } else if (messageContent instanceof AgreedFriendRequestMessage) {// 对方同意加您为好友消息
        } else if (messageContent instanceof ContactNotificationMessage) {// 对方请求加您为好友
        } else if (messageContent instanceof DiscussionNotificationMessage) {
            DiscussionNotificationMessage discussionNotificationMessage = (DiscussionNotificationMessage) messageContent;
            Log.d(TAG, "onReceived-discussionNotificationMessage:getExtra;"
                    + discussionNotificationMessage.getOperator());
            // For a discussion notification, the message's target id is the discussion id, so the
            // cached discussion is reloaded when such a notification arrives.
            refreshDiscussion(message.getTargetId());
        } else {
            Log.d(TAG, "onReceived-其他消息，自己来判断处理");
        }
        return false;
    }

    /**
     * The request is skipped unless the status is CONNECTED, so notifications received while
     * disconnected leave the cache unchanged. On success the fresh discussion replaces the cached
     * one. On NOT_IN_DISCUSSION the current user is no longer a member, so the conversation is
     * removed from the list. All other errors, and the result of the removal, are ignored.
     */
    private void refreshDiscussion(final String discussionId) {
        if (RongIM.getInstance().getCurrentConnectionStatus()
                .equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)) {
            // 刷新缓存中的讨论组信息
            RongIM.getInstance().getDiscussion(discussionId, new RongIMClient.ResultCallback<Discussion>() {

                @Override
                public void onSuccess(Discussion discussion) {
                    RongIM.getInstance().refreshDiscussionCache(discussion);// 刷新缓存
                    Log.i(TAG, "------discussion.getName---" + discussion.getName());
                }

                @Override
                public void onError(RongIMClient.ErrorCode e) {
                    // 不在讨论组中
                    if (RongIMClient.ErrorCode.NOT_IN_DISCUSSION.equals(e)) {

                        // 把会话从会话列表里删除。
                        Conversation.ConversationType type = Conversation.ConversationType.DISCUSSION;
                        RongIM.getInstance().removeConversation(type, discussionId,
                                new RongIMClient.ResultCallback<Boolean>() {

                                    @Override
                                    public void onSuccess(Boolean bool) {
                                    }

                                    @Override
                                    public void onError(RongIMClient.ErrorCode e) {
                                    }
                                });
                    }
                }
            });
        }
    }

    /**
     * Returns the same message object it was given, so the send goes ahead with exactly what the
     * kit passed in; text messages are only logged together with their extra.
     */
    @Override
    public io.rong.imlib.model.Message onSend(io.rong.imlib.model.Message message) {
        MessageContent messagContent = message.getContent();
        if (messagContent instanceof TextMessage) {// 文本消息

            TextMessage textMessage = (TextMessage) messagContent;
            Log.e("chatlog", "--onSend:" + textMessage.getContent() + ", extra=" + message.getExtra());
        }
        return message;
    }

    /**
     * Only a FAILED send blocked by the blacklist gives user feedback, a toast in the stored
     * context; failures for chat room, discussion or group membership, and any other code, pass
     * silently. The type checks below only log, and the method always returns false.
     */
    @Override
    public boolean onSent(io.rong.imlib.model.Message message, RongIM.SentMessageErrorCode sentMessageErrorCode) {
        Log.e("chatlog", "onSent:" + message.getObjectName() + ", extra=" + message.getExtra());
        if (message.getSentStatus() == io.rong.imlib.model.Message.SentStatus.FAILED) {
            if ((sentMessageErrorCode == RongIM.SentMessageErrorCode.NOT_IN_CHATROOM)) {
            } else if ((sentMessageErrorCode == RongIM.SentMessageErrorCode.NOT_IN_DISCUSSION)) {

            } else if ((sentMessageErrorCode == RongIM.SentMessageErrorCode.NOT_IN_GROUP)) {
            } else if ((sentMessageErrorCode == RongIM.SentMessageErrorCode.REJECTED_BY_BLACKLIST)) {
                ToastUtils.showToast(context, "你在对方的黑名单中");

            }
        }

        MessageContent messageContent = message.getContent();
        if (messageContent instanceof TextMessage) {
            TextMessage textMessage = (TextMessage) messageContent;
            Log.e(TAG, "onSent-TextMessage:" + textMessage.getContent());
        } else if (messageContent instanceof ImageMessage) {
            ImageMessage imageMessage = (ImageMessage) messageContent;
            Log.d(TAG, "onSent-ImageMessage:" + imageMessage.getRemoteUri());
        } else if (messageContent instanceof VoiceMessage) {
            VoiceMessage voiceMessage = (VoiceMessage) messageContent;
            Log.d(TAG, "onSent-voiceMessage:" + voiceMessage.getUri().toString());
        } else if (messageContent instanceof RichContentMessage) {
            RichContentMessage richContentMessage = (RichContentMessage) messageContent;
            Log.d(TAG, "onSent-RichContentMessage:" + richContentMessage.getContent());
        } else {
            Log.d(TAG, "onSent-其他消息，自己来判断处理");

        }
        return false;
    }

    /**
     * A null userId or a missing session yields null, and no request is sent. Otherwise every call
     * starts one HTTP request, and the value returned is whatever the session holds at this
     * moment, which may be stale; the fresh data reaches the screen later through the kit cache
     * refresh in fetchUserInfo.
     */
    @Override
    public UserInfo getUserInfo(String userId) {
        // 读取本地保存的用户信息，并从服务器刷新
        if (userId == null || AppSession.getInstance() == null) {
            return null;
        }
        fetchUserInfo(userId);
        LogUtils.debug("getUserInfo", userId);
        return AppSession.getInstance().toRongUserInfo(userId);
    }

    /**
     * Sends the id with the "027-" prefix and strips the prefix from the returned userId, so the
     * session and the kit both hold the bare id. For userId "123" the request carries "027-123",
     * and a reply userId of "027-123" is stored as "123". Only the first data row is used, and an
     * empty data list changes nothing.
     */
    private void fetchUserInfo(String userId) {
        RequestParams params = new RequestParams();
        params.put("userId", "027-" + userId);
        HttpUtils.request("mobileApp/getUserInfoById", params, new WiseResponseHandler() {
            @Override
            public void onSuccess(String content) {
                // There are three outcomes: invalid JSON shows the translated requestDataFailed
                // toast, an error response shows its server message, and only a valid reply that
                // is not an error updates anything.
                if (JsonUtils.isValidJson(content)) {
                    if (JsonUtils.isErrorResponse(content)) {
                        ToastUtils.showToast(context, JsonUtils.getErrorMessage(content, ""));
                    } else {
                        DynamicListViewJsonEntity dynamicListViewJsonEntity = JsonUtils.parseDynamicListEntity(content);

                        if (dynamicListViewJsonEntity.getData().size() > 0) {
                            Map<String, String> result = dynamicListViewJsonEntity.getData().get(0);
                            // The avatar value is converted to a thumbnail URL, which becomes both
                            // the stored portrait and the Uri handed to the kit.
                            String thumnailurl = FileTransfer.getThumbnailUrl(result.get("myAvatar"));
                            UserInfos user = new UserInfos();
                            user.setUsername(result.get("userName"));
                            user.setUserid(result.get("userId").replace("027-", ""));
                            user.setPortrait(thumnailurl);
                            // Users written here are always stored with status "0".
                            user.setStatus("0");

                            UserInfo userInfo = new UserInfo(result.get("userId").replace("027-", ""),
                                    result.get("userName"), Uri.parse(thumnailurl));
                            RongIM.getInstance().refreshUserInfoCache(userInfo); // 刷新缓存中的用户信息，使UI界面显示的信息保持最新

                            // The stored user is looked up only while the session still exists
                            // when the response arrives.
                            if (AppSession.getInstance() != null) {
                                // The session row is looked up by the requested id, not the id in
                                // the reply. An existing row's id is copied onto the new object,
                                // so the update overwrites that row rather than adding a second
                                // one.
                                UserInfos localUser = AppSession.getInstance().getUserInfo(userId);
                                if (localUser == null) {
                                    AppSession.getInstance().insertUserInfo(user);
                                } else {
                                    user.setId(localUser.getId());
                                    AppSession.getInstance().updateUserInfo(user);
                                }
                            }

                        }
                    }
                } else {
                    ToastUtils.showToast(context, LanguageManager.translate("requestDataFailed"));
                }
            }
        });
    }

    /**
     * Group info is never supplied; the kit gets null for every group id.
     */
    @Override
    public Group getGroupInfo(String groupId) {
        return null;
    }

    /**
     * A null userInfo returns false and leaves the click to the kit. Public service accounts open
     * the kit's profile screen through the stored context. Everyone else opens MyHomePageActivity
     * with the id carrying the same "027-" prefix that fetchUserInfo sends. Returning true stops
     * the kit's own handling.
     */
    @Override
    public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType,
                                       UserInfo userInfo) {
        if (userInfo != null) {
            if (conversationType.equals(Conversation.ConversationType.PUBLIC_SERVICE)
                    || conversationType.equals(Conversation.ConversationType.APP_PUBLIC_SERVICE)) {
                RongIM.getInstance().startPublicServiceProfile(this.context, conversationType, userInfo.getUserId());
            } else {
                Intent intent = new Intent(context, MyHomePageActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("userId", "027-" + userInfo.getUserId());
                bundle.putString("userName", userInfo.getName());
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
            return true;
        }
        return false;
    }

    /**
     * Long presses on portraits are only logged and left to the kit.
     */
    @Override
    public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType,
                                           UserInfo userInfo) {
        Log.e(TAG, "----onUserPortraitLongClick");

        return false;
    }

    /**
     * Routes clicks by content type. Three cases return true and suppress the kit's default
     * action: task/approval messages, module record references (even when their extra is empty and
     * nothing opens), and file messages opened in RongFileOperationsActivity. Every other branch,
     * including those that start an activity, falls through to return false.
     */
    @Override
    public boolean onMessageClick(Context context, View view, io.rong.imlib.model.Message message) {
        Log.e(TAG, "----onMessageClick");
        if (message.getContent() instanceof WorkReportMessage) {
            WorkReportMessage workMsg = (WorkReportMessage) message.getContent();

            // Work reports open the fresh detail screen with the entity id as activityId; the
            // fixed extra "eventMsgParam" is used as both key and value.
            Intent refresh = new Intent();
            refresh.setClass(context, FreshDetailActivity.class);
            refresh.putExtra("activityId", workMsg.getEntityId());
            refresh.putExtra("eventMsgParam",
                    "eventMsgParam");
            context.startActivity(refresh);

        } else if (message.getContent() instanceof GoldAwardMessage) {
            GoldAwardMessage goldAwardMsg = (GoldAwardMessage) message.getContent();
            Intent intent = new Intent(context, RongGoldAwardInfomationActivity.class);
            intent.putExtra("goldAwardMsg", goldAwardMsg);
            // The time extra is always named receivedTime, but it holds the sent time for outgoing
            // messages; a message with neither direction gets no time or direction extra.
            if (message.getMessageDirection().equals(io.rong.imlib.model.Message.MessageDirection.RECEIVE)) {

                intent.putExtra("receivedTime", message.getReceivedTime());
                intent.putExtra("messageDirection", "RECEIVE");
            } else if (message.getMessageDirection().equals(io.rong.imlib.model.Message.MessageDirection.SEND)) {

                intent.putExtra("receivedTime", message.getSentTime());
                intent.putExtra("messageDirection", "SEND");
            }
            context.startActivity(intent);
        } else if (message.getContent() instanceof NewFileMessage) {
            NewFileMessage fileMessage = (NewFileMessage) message.getContent();
            Intent newfile = new Intent(context, RongFileOperationsActivity.class);
            newfile.putExtra("fileName", fileMessage.getFileName());
            // The size is passed as the message supplies it, whereas the FileMessage branch below
            // formats it first.
            newfile.putExtra("fileSize", fileMessage.getFileSize());
            newfile.putExtra("realUrl", fileMessage.getRealUrl());
            context.startActivity(newfile);

            Log.d("RongFileMessage", fileMessage.getFileName() + ":(" + fileMessage.getFileSize() + ")"
                    + fileMessage.getRealUrl());
        } else if (message.getContent() instanceof RongFileMessage) {
            RongFileMessage fileMessage = (RongFileMessage) message.getContent();
			// Clicks on this type open nothing; only received ones are logged.
			if (message.getMessageDirection().equals(io.rong.imlib.model.Message.MessageDirection.RECEIVE)) {
				Log.d("RongFileMessage", fileMessage.getThumUri() + ":"
						+ fileMessage.getRemoteUri());
			}
        } else if (message.getContent() instanceof LocationMessage) {
            Intent intent = new Intent(context, BaiDuLocationActivity.class);
            intent.putExtra("location", message.getContent());
            // NEW_TASK lets the location screen start even when the passed context is not an
            // activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else if (message.getContent() instanceof TaskAndApprovalMessage) {
            TaskAndApprovalMessage taskMsg = (TaskAndApprovalMessage) message.getContent();
            Log.d("Begavior", "extra:" + taskMsg.getExtra());
            Log.e(TAG, "----RichContentMessage-------");
            // The null check comes second, but "".equals(null) is false, so a null extra still
            // reaches it and parsing is skipped. The extra is a JSON object read as a string map.
            // entityName "Task" opens the event view and "Approval" the approval detail; any other
            // name opens nothing.
            if (!"".equals(taskMsg.getExtra()) && taskMsg.getExtra() != null) {
                HashMap<String, String> taskHashMap = JsonUtils.fromJson(taskMsg.getExtra(),
                        new TypeToken<HashMap<String, String>>() {
                        });
                if ("Task".equals(taskHashMap.get("entityName"))) {
                    Intent refresh = new Intent();
                    refresh.setClass(context, EventViewGraphActivity.class);
                    // String.valueOf turns a missing entityId into the text "null" rather than a
                    // null extra.
                    refresh.putExtra("activityId", String.valueOf(taskHashMap.get("entityId")));
                    // systemType must be a decimal integer string, since Integer.parseInt throws
                    // otherwise. It is sent here as an int extra, while the task branch for module
                    // record references sends the string "4".
                    refresh.putExtra("systemType", Integer.parseInt(taskHashMap.get("systemType")));
                    refresh.putExtra("eventMsgParam",
                            "eventMsgParam");
                    context.startActivity(refresh);
                } else if ("Approval".equals(taskHashMap.get("entityName"))) {
                    Intent refresh = new Intent();
                    refresh.setClass(context, ApprovalDetailActivity.class);
                    refresh.putExtra("approvalId", String.valueOf(taskHashMap.get("entityId")));
                    refresh.putExtra("approvalType", Integer.parseInt(taskHashMap.get("systemType")));
                    refresh.putExtra("approvalParam",
                            "ApprovalDetailMsgParam");
                    context.startActivity(refresh);
                }
            }
            return true;
        } else if (message.getContent() instanceof ModuleRecordReferenceMessage) {
            ModuleRecordReferenceMessage moduleMsg = (ModuleRecordReferenceMessage) message.getContent();
            Log.d("Begavior", "extra:" + moduleMsg.getExtra());
            Log.e(TAG, "----RichContentMessage-------");
            if (!"".equals(moduleMsg.getExtra()) && moduleMsg.getExtra() != null) {
                HashMap<String, String> moduleHashMap = JsonUtils.fromJson(moduleMsg.getExtra(),
                        new TypeToken<HashMap<String, String>>() {
                        });
                // Uses the same JSON map format: entityName picks the screen, and each screen gets
                // the id under its own key. For {"entityName":"Account","entityId":"42"} this
                // opens AccountHomePageActivity with accountId "42". An unrecognised or missing
                // name falls back to GenericHomePageActivity, which receives both the name and the
                // id.
                String entityName = moduleHashMap.get("entityName");
                String entityId = String.valueOf(moduleHashMap.get("entityId"));
                Intent refresh = new Intent();
                if ("Activity".equals(entityName)) {
                    refresh.setClass(context, EventViewGraphActivity.class);
                    refresh.putExtra("activityId", entityId);
                    refresh.putExtra("eventMsgParam",
                            "eventMsgParam");
                } else if ("Fresh".equals(entityName)) {
                    refresh.setClass(context, FreshDetailActivity.class);
                    refresh.putExtra("activityId", entityId);
                    refresh.putExtra("eventMsgParam",
                            "eventMsgParam");
                } else if ("Approval".equals(entityName)) {
                    refresh.setClass(context, ApprovalDetailActivity.class);
                    refresh.putExtra("approvalId", entityId);
                    // Approvals opened from a record reference use approvalNOCommentParam, not the
                    // ApprovalDetailMsgParam sent for task/approval messages.
                    refresh.putExtra("approvalParam", "approvalNOCommentParam");
                } else if ("Task".equals(entityName)) {
                    refresh.setClass(context, EventViewGraphActivity.class);
                    refresh.putExtra("activityId", entityId);
                    refresh.putExtra("systemType", "4");
                    refresh.putExtra("eventMsgParam",
                            "eventMsgParam");
                } else if ("Account".equals(entityName)) {
                    refresh.setClass(context, AccountHomePageActivity.class);
                    refresh.putExtra("accountId", entityId);
                } else if ("Contact".equals(entityName)) {
                    refresh.setClass(context, ContactHomePageActivity.class);
                    refresh.putExtra("contactId", entityId);
                } else {
                    refresh.setClass(context, GenericHomePageActivity.class);
                    refresh.putExtra("entityName", entityName);
                    refresh.putExtra("entityId", entityId);
                }
                context.startActivity(refresh);
            }
            return true;
        } else if (message.getContent() instanceof RichContentMessage) {
            RichContentMessage richmsg = (RichContentMessage) message.getContent();
            Log.d("Begavior", "extra:" + richmsg.getExtra());
            Log.e(TAG, "----RichContentMessage-------");
        } else if (message.getContent() instanceof ImageMessage) {
            // 图片消息交给默认处理
        } else if (message.getContent() instanceof PublicServiceMultiRichContentMessage) {
            Log.e(TAG, "----PublicServiceMultiRichContentMessage-------");
        } else if (message.getContent() instanceof PublicServiceRichContentMessage) {
            Log.e(TAG, "----PublicServiceRichContentMessage-------");
        } else if (message.getContent() instanceof FileMessage) {
            Log.e(TAG, "----FileMessage-------");

            FileMessage fileMessage = (FileMessage) message.getContent();
            // getFileUrl() may be null; such a message is left to the default handling below.
            String fileUrl = fileMessage.getFileUrl() != null ? fileMessage.getFileUrl().toString() : null;
            String fileName = fileMessage.getName();
            long fileSize = fileMessage.getSize();
            if(fileUrl!=null && (!fileUrl.startsWith("https://rongcloud"))){
                Intent fileIntent = new Intent(context, RongFileOperationsActivity.class);
                fileIntent.putExtra("fileName", fileName);
                fileIntent.putExtra("fileSize", FileSizeUtils.formatFileSize(fileSize));
                fileIntent.putExtra("realUrl", fileUrl);
                context.startActivity(fileIntent);
                return true;
            }
        }
        // Reached by every type not consumed above, which the kit then handles itself.
        Log.d("Begavior", message.getObjectName() + ":" + message.getMessageId());
        return false;
    }

    @Override
    public boolean onMessageLinkClick(Context context, String link) {
        return false;
    }

    @Override
    public boolean onMessageLongClick(Context context, View view, io.rong.imlib.model.Message message) {
        Log.e(TAG, "----onMessageLongClick");
        return false;
    }

    /**
     * Callback for eventHandler; returning false passes each message on to the Handler's own
     * handleMessage.
     */
    @Override
    public boolean handleMessage(Message message) {
        return false;
    }

    /**
     * Only two statuses act. CONNECTED clears the application's language-changed flag.
     * KICKED_OFFLINE_BY_OTHER_CLIENT sets that flag and posts to logoffHandler from a new thread,
     * so the prompt runs on the looper logoffHandler was bound to. Other statuses are only logged,
     * and any status not listed falls out of the switch.
     */
    @Override
    public void onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus) {
        Log.d(TAG, "onChanged:" + connectionStatus);
        switch (connectionStatus) {
            case CONNECTED:// 连接成功。
                // The returned instance is unused; the flag setter is called statically.
                WiseApplication.getInstance();

                WiseApplication.setLanguageChanged(false);
                break;
            case DISCONNECTED:// 断开连接。
                break;
            case CONNECTING:// 连接中。
                break;
            case NETWORK_UNAVAILABLE:// 网络不可用。
                break;
            case KICKED_OFFLINE_BY_OTHER_CLIENT:// 用户账户在其他设备登录，本机会被踢掉线
                WiseApplication.getInstance();
                WiseApplication.setLanguageChanged(true);
                Thread kickedOffline = new Thread() {
                    @Override
                    public void run() {
                        logoffHandler.sendEmptyMessage(0);
                    }
                };
                kickedOffline.start();
                break;
        }
    }

    /**
     * Built at construction without a Looper argument, so it runs on the thread that called init.
     * Settings.canDrawOverlays exists only from API 23, hence the version check. On 23 and later
     * the dialog is shown only with overlay permission; without it, a long toast appears and the
     * user is logged off directly. Below 23 the dialog is always shown.
     */
    final Handler logoffHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(context)) {
                    DialogUtils.showOfflineAlertDialog(
                            context,
                            LanguageManager.translate("logoffNotification"),
                            LanguageManager.translate("loggedInElsewhere"),
                            LanguageManager.translate("exit"),
                            LanguageManager.translate("relogin"),
                            "KickedOffline", null, null).show();
                }else{
                    ToastUtils.showLongToast(context, LanguageManager.translate("loggedInElsewhere"));
                    DialogUtils.logoff(context, null, false);
                }
            } else {
                DialogUtils.showOfflineAlertDialog(
                        context,
                        LanguageManager.translate("logoffNotification"),
                        LanguageManager.translate("loggedInElsewhere"),
                        LanguageManager.translate("exit"),
                        LanguageManager.translate("relogin"),
                        "KickedOffline", null, null).show();

            }
        }

    };

    /**
     * Stores the kit's callback on the application object, where it stays reachable after this
     * method returns, then opens the location screen; NEW_TASK is set because the passed context
     * may not be an activity.
     */
    @Override
    public void onStartLocation(Context context, RongIM.LocationProvider.LocationCallback callback) {
        WiseApplication.getInstance().setLocationCallback(callback);
        Intent intent = new Intent(context, BaiDuLocationActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void getGroupMembers(String groupId, RongIM.IGroupMemberCallback callback) {

    }

    /**
     * Conversation list clicks and long clicks return false, leaving them to the kit.
     */
    @Override
    public boolean onConversationClick(Context arg0, View arg1, UIConversation arg2) {
        return false;
    }

    @Override
    public boolean onConversationLongClick(Context arg0, View arg1, UIConversation arg2) {
        return false;
    }

    /**
     * Unlike getUserInfo, this sends a request only when the session has no row for the user, so
     * known users cost no network call. The name comes from the session's current data. A user
     * still unknown gets an empty name rather than null, so the kit always gets a GroupUserInfo
     * once userId and the session exist.
     */
    @Override
    public GroupUserInfo getGroupUserInfo(String groupId, String userId) {

        // 根据 groupId + userId 获取需要的用户信息
        if (userId == null || AppSession.getInstance() == null) {
            return null;
        }
        UserInfos userInfos = AppSession.getInstance().getUserInfo(userId);
        if (userInfos == null) {
            fetchUserInfo(userId);
        }
        LogUtils.debug("getGroupUserInfo", userId);
        UserInfo userInfo = AppSession.getInstance().toRongUserInfo(userId);
        return new GroupUserInfo(groupId, userId, userInfo != null ? userInfo.getName() : "");
    }

    /**
     * Portrait clicks and long clicks in the conversation list are also left to the kit.
     */
    @Override
    public boolean onConversationPortraitClick(Context arg0, Conversation.ConversationType arg1, String arg2) {
        return false;
    }

    @Override
    public boolean onConversationPortraitLongClick(Context arg0, Conversation.ConversationType arg1, String arg2) {
        return false;
    }

}
