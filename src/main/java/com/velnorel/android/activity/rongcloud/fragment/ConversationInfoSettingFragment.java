/*
 * Builds the settings screen for one RongCloud conversation, whose id and type come from the
 * hosting activity's intent URI, and wires its rows and switches to RongIM calls and to the app's
 * own HTTP endpoints. onCreateView resolves the conversation, shapes the layout by type, loads
 * current switch states, then attaches the listeners. onClick handles the rows, including the
 * chained quit, remove and unlink flow for discussions. onCheckedChanged pushes each switch change
 * to RongIM or the server. The ignoreSaveToContactsChange flag is shared between loading and the
 * switch listener so that a loaded state is not sent back.
 */
package com.velnorel.android.activity.rongcloud.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.activity.common.MainGroupActivity;
import com.velnorel.android.activity.rongcloud.RongContactsActivity;
import com.velnorel.android.activity.rongcloud.RongGroupMembersListActivity;
import com.velnorel.android.layout.components.FlatSwitch;
import com.velnorel.android.setting.SettingSuggestionFeedbackAcyivity;
import com.velnorel.android.utils.ActivityTransitions;
import com.velnorel.android.utils.DialogUtils;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.LanguageManager;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.DispatchResultFragment;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Discussion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ConversationInfoSettingFragment extends DispatchResultFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    private TextView groupNameText;
    private TextView chatInfoText;
    private TextView membersText;
    private RelativeLayout allGroupMembersLayout;
    private RelativeLayout groupNameLayout;
    private LinearLayout saveToContactsLayout;
    private RelativeLayout reportLayout;
    private FlatSwitch doNotDisturbSwitch;
    private FlatSwitch setTopSwitch;
    private FlatSwitch saveToContactsSwitch;
    private RelativeLayout emptyChatsLayout;
    private Button removeAndExitButton;
    /**
     * Child fragment found in the layout; it is hidden only for private conversations.
     */
    private Fragment addFriendFragment;
    /**
     * Begun once in onCreateView and committed only in the PRIVATE branch of
     * applyConversationType, so any other type leaves it uncommitted.
     */
    private FragmentTransaction fragmentTransaction;

    private Conversation.ConversationType conversationType;
    /**
     * Member ids of the discussion, filled only when getDiscussion succeeds; before that it is
     * null and is passed as-is to the member list and contact picker intents.
     */
    private List<String> memberIds;
    private String targetId;
    /**
     * Format string with one count placeholder, loaded together with chatInfoFormat once the
     * discussion arrives.
     */
    private String allGroupMembersLabel;
    private String chatInfoFormat;

    private ImageView menuButton;

    // When set, the next change of the save-to-contacts switch is not sent to the server
    private boolean ignoreSaveToContactsChange = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passes the saved state to the fragment's onCreate before inflating the view.
        super.onCreate(savedInstanceState);
        View v = inflater.inflate(R.layout.rong_conversation_info_setting_activity, null);
        allGroupMembersLayout = (RelativeLayout) v.findViewById(R.id.setting_activity_all_group_members);
        groupNameLayout = (RelativeLayout) v.findViewById(R.id.setting_activity_hangout_name);
        saveToContactsLayout = (LinearLayout) v.findViewById(R.id.setting_activity_save_to_contacts_lay);
        menuButton = (ImageView) v.findViewById(R.id.setting_activity_menubtn);
        reportLayout = (RelativeLayout) v.findViewById(R.id.setting_activity_jubao);
        doNotDisturbSwitch = (FlatSwitch) v.findViewById(R.id.setting_activity_messages_do_not_disturb);
        setTopSwitch = (FlatSwitch) v.findViewById(R.id.setting_activity_set_top_chat);
        saveToContactsSwitch = (FlatSwitch) v.findViewById(R.id.setting_activity_save_to_contacts);
        emptyChatsLayout = (RelativeLayout) v.findViewById(R.id.setting_activity_empty_the_chats);
        removeAndExitButton = (Button) v.findViewById(R.id.setting_activity_remove_and_exit);
        groupNameText = (TextView) v.findViewById(R.id.setting_rong_group_name);
        chatInfoText = (TextView) v.findViewById(R.id.rong_chat_information);
        membersText = (TextView) v.findViewById(R.id.rong_chat_all_group_members_id);

        // The transaction is started here but used later, so applyConversationType can hide this
        // fragment.
        addFriendFragment = this.getChildFragmentManager().findFragmentById(R.id.rong_setting_add_friend);
        fragmentTransaction = getChildFragmentManager().beginTransaction();

        // The conversation is identified by the activity's intent data, not by fragment arguments;
        // the target id is the targetId query parameter.
        Intent intent = getActivity().getIntent();
        targetId = intent.getData().getQueryParameter("targetId");
        // Without a target id the view is returned bare: no type is resolved, nothing loads and no
        // listeners are attached.
        if (targetId == null) {
            return v;
        }
        // The last path segment is upper-cased to match the enum name, so a segment of discussion
        // becomes DISCUSSION; valueOf throws IllegalArgumentException if the segment names no
        // conversation type.
        conversationType = Conversation.ConversationType.valueOf(intent.getData().getLastPathSegment().toUpperCase(Locale.getDefault()));
        applyConversationType(conversationType);

        // Registers a global member-select handler with RongContext that opens the contacts picker
        // in multi-selection mode for adding people to a discussion, passing the current member
        // ids so they can be marked.
        RongContext.getInstance().setOnMemberSelectListener(new RongIM.OnSelectMemberListener() {
            @Override
            public void startSelectMember(Context context, Conversation.ConversationType conversationType, String conversationId) {
                // Re-reads the type from the intent each time, because this callback runs later
                // and may be invoked without onCreateView's flow.
                ConversationInfoSettingFragment.this.conversationType = Conversation.ConversationType.valueOf(getActivity().getIntent().getData()
                        .getLastPathSegment().toUpperCase(Locale.getDefault()));

                Intent intent = new Intent(getActivity(), RongContactsActivity.class);
                intent.putExtra("selectParam", "MultiSelection");
                intent.putExtra("DiscussionId", conversationId);
                intent.putStringArrayListExtra("MembersIdList", (ArrayList<String>) memberIds);
                // Request code 22 identifies the picker result when it comes back to this
                // fragment.
                startActivityForResult(intent, 22);

            }
        });
        // Switches are reset to unchecked before their listeners are attached, so these resets are
        // not sent to RongIM or the server.
        doNotDisturbSwitch.setChecked(false);
        setTopSwitch.setChecked(false);
        saveToContactsSwitch.setChecked(false);
        // Loading starts before the listeners are attached; its results arrive asynchronously
        // through the callbacks.
        loadConversationSettings();
        doNotDisturbSwitch.setOnCheckedChangeListener(this);
        setTopSwitch.setOnCheckedChangeListener(this);
        saveToContactsSwitch.setOnCheckedChangeListener(this);
        allGroupMembersLayout.setOnClickListener(this);
        groupNameLayout.setOnClickListener(this);
        emptyChatsLayout.setOnClickListener(this);
        removeAndExitButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        reportLayout.setOnClickListener(this);
        return v;
    }

    /**
     * Shows or hides rows by conversation type: discussions show members, name and exit and load
     * their details; private chats hide all group rows and the add-friend fragment; group
     * conversations keep the layout as inflated.
     */
    private void applyConversationType(Conversation.ConversationType type) {
        if (type.equals(Conversation.ConversationType.DISCUSSION)) {
            allGroupMembersLayout.setVisibility(View.VISIBLE);
            groupNameLayout.setVisibility(View.VISIBLE);
            removeAndExitButton.setVisibility(View.VISIBLE);

            // Fetches the discussion asynchronously; the save-to-contacts row stays hidden until
            // this succeeds.
            RongIM.getInstance().getDiscussion(
                    targetId, new RongIMClient.ResultCallback<Discussion>() {
                        @Override
                        public void onSuccess(Discussion discussion) {
                            saveToContactsLayout.setVisibility(View.VISIBLE);
                            memberIds = discussion.getMemberIdList();
                            groupNameText.setText(discussion.getName());
                            allGroupMembersLabel = getResources().getString(R.string.rong_all_group_members);
                            chatInfoFormat = getResources().getString(R.string.rong_set_chat_info);
                            // Both texts are filled from the member count, so a discussion with 5
                            // members formats each string with 5.
                            chatInfoText.setText(String.format(chatInfoFormat, memberIds.size()));
                            membersText.setText(String.format(allGroupMembersLabel, memberIds.size()));
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode e) {
                        }
                    });
        } else if (type.equals(Conversation.ConversationType.PRIVATE)) {
            String string = getResources().getString(R.string.rong_set_chat_detail);
            chatInfoText.setText(string);
            allGroupMembersLayout.setVisibility(View.GONE);
            groupNameLayout.setVisibility(View.GONE);
            saveToContactsLayout.setVisibility(View.GONE);
            // Hiding the add-friend fragment is the only change committed through the transaction
            // from onCreateView.
            fragmentTransaction.hide(addFriendFragment);
            fragmentTransaction.commit();

        } else if (type.equals(Conversation.ConversationType.GROUP)) {
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The menu button acts as back: it finishes the host activity and plays the close
            // transition.
            case R.id.setting_activity_menubtn:
                getActivity().finish();
                ActivityTransitions.applyCloseTransition(getActivity());
                break;
            case R.id.setting_activity_all_group_members:
                Intent intent = new Intent(getActivity(), RongGroupMembersListActivity.class);
                // Hands the member ids to the list screen; the cast assumes the list is an
                // ArrayList.
                intent.putStringArrayListExtra("groupMembersIdsList", (ArrayList<String>) memberIds);
                startActivity(intent);
                break;
            case R.id.setting_activity_hangout_name:
                // Opens a text dialog prefilled with the current name; the confirm listener below
                // receives the new name.
                DialogUtils.showEditTextDialog(
                        getActivity(),
                        LanguageManager.translate("editDiscussionGroupName"),
                        LanguageManager.translate("enterDiscussionGroupName"), groupNameText.getText()
                                .toString(),
                        null,
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The dialog passes the entered text as the tag of the clicked
                                // view.
                                final String newGroupName = (String) v.getTag();

                                // The label is only updated after the server accepts the new name,
                                // so a failed rename leaves the old text shown.
                                RongIMClient.getInstance().setDiscussionName(targetId, newGroupName, new RongIMClient.OperationCallback() {
                                    @Override
                                    public void onSuccess() {
                                        groupNameText.setText(newGroupName);
                                        ToastUtils.showToast(
                                                        getActivity(),
                                                        LanguageManager.translateWithFallback("editDiscussionGroupName", "success"));
                                    }

                                    @Override
                                    public void onError(RongIMClient.ErrorCode errorCode) {
                                        ToastUtils.showToast(
                                                        getActivity(),
                                                        LanguageManager.translateWithFallback("editDiscussionGroupName", "fail"));
                                    }
                                });
                            }
                        }).show();
                break;
            case R.id.setting_activity_empty_the_chats:
                DialogUtils.showConfirmDialog(getActivity(), LanguageManager.translate("emptyChatRecord") + "？", null,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Clearing only runs while RongIM is connected; otherwise the
                                // confirm tap does nothing.
                                if (RongIM.getInstance().getCurrentConnectionStatus().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)) {
                                    RongIM.getInstance().clearMessages(conversationType, targetId, new RongIMClient.ResultCallback<Boolean>() {
                                        @Override
                                        public void onSuccess(Boolean aBoolean) {
                                            Toast.makeText(getActivity(), LanguageManager.translateWithFallback("emptyChatRecord", "success"),
                                                    Toast.LENGTH_SHORT).show();
                                        }

                                        @Override
                                        public void onError(RongIMClient.ErrorCode errorCode) {
                                            Toast.makeText(getActivity(), LanguageManager.translateWithFallback("emptyChatRecord", "fail"),
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    });

                                    // The draft is cleared right after starting clearMessages,
                                    // without waiting for its result.
                                    RongIM.getInstance().clearTextMessageDraft(conversationType, targetId, null);
                                }
                            }
                        }).show();

                break;
            case R.id.setting_activity_jubao:
                Intent reportIntent = new Intent(getActivity(), SettingSuggestionFeedbackAcyivity.class);
                // The feedback screen is opened with the isJuBao flag set, so it serves as the
                // report form.
                reportIntent.putExtra("isJuBao", true);
                getActivity().startActivity(reportIntent);
                ActivityTransitions.applyOpenTransition(getActivity());
                break;
            case R.id.setting_activity_remove_and_exit:
                DialogUtils.showConfirmDialog(getActivity(), LanguageManager.translate("exitTheDiscussionGroup") + "？", null,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Leaving only starts while connected; each later step runs only
                                // after the previous one succeeds, and a failure at any step stops
                                // the chain without a message.
                                if (RongIM.getInstance().getCurrentConnectionStatus().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)) {
                                    RongIM.getInstance().quitDiscussion(targetId, new RongIMClient.OperationCallback() {
                                        @Override
                                        public void onSuccess() {
                                            // After quitting, the local discussion conversation is
                                            // removed before the server-side relation is deleted.
                                            RongIM.getInstance().removeConversation(Conversation.ConversationType.DISCUSSION, targetId, new RongIMClient.ResultCallback<Boolean>() {
                                                @Override
                                                public void onSuccess(Boolean aBoolean) {
                                                    deleteGroupRelation();

                                                }

                                                @Override
                                                public void onError(RongIMClient.ErrorCode errorCode) {
                                                }
                                            });
                                        }

                                        @Override
                                        public void onError(RongIMClient.ErrorCode errorCode) {
                                        }
                                    });
                                }

                            }
                        }).show();
                break;
        }
    }

    /**
     * Tells the app server that the current user no longer belongs to this discussion; on success
     * it opens the main group screen and finishes the settings activity, and on an error body it
     * shows the server's message.
     */
    private void deleteGroupRelation() {
        RequestParams params = new RequestParams();
        params.put("userId", WiseApplication.getUserId());
        params.put("groupId", targetId);
        params.put("groupType", "discussion");

        HttpUtils.post("mobileApp/deleteGroupRelational", params,
                new WiseResponseHandler() {

                    @Override
                    public void onSuccess(String responseBody) {
                        // The raw response is logged before it is checked for an error field.
                        LogUtils.debug("AsyncHttpClient", responseBody);
                        if (JsonUtils.hasError(responseBody)) {
                            ToastUtils.showToast(getActivity(),
                                    JsonUtils.getErrorMessage(responseBody, ""));
                        } else {
                            // The main screen is started before finishing, so the user lands there
                            // after leaving the discussion.
                            startActivity(new Intent(getActivity(), MainGroupActivity.class));
                            getActivity().finish();
                        }

                    }

                });
    }

    /**
     * Reads the pin and do-not-disturb states from RongIM only while connected, then always loads
     * the save-to-contacts state from the app server.
     */
    private void loadConversationSettings() {
        if(RongIM.getInstance().getCurrentConnectionStatus().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)){
            RongIM.getInstance().getConversation(conversationType, targetId, new RongIMClient.ResultCallback<Conversation>() {
                @Override
                public void onSuccess(Conversation conversation) {
                    if (conversation != null) {
                        // A null conversation, such as one with no local record, leaves the pin
                        // switch unchecked.
                        setTopSwitch.setChecked(conversation.isTop());
                    }
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    setTopSwitch.setChecked(false);
                }
            });

            RongIM.getInstance().getConversationNotificationStatus(conversationType, targetId, new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
                @Override
                public void onSuccess(Conversation.ConversationNotificationStatus status) {
                    if (status != null) {
                        // Only DO_NOT_DISTURB checks the switch; any other status clears it.
                        doNotDisturbSwitch.setChecked(status == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB);
                    }
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    doNotDisturbSwitch.setChecked(false);
                }
            });
        }
        loadSaveToContactsState();
    }

    /**
     * Asks the app server whether this discussion is saved to the user's contacts and sets the
     * switch from the answer.
     */
    private void loadSaveToContactsState() {
        RequestParams params = new RequestParams();
        params.put("userId", WiseApplication.getUserId());
        params.put("groupId", targetId);
        params.put("groupType", "discussion");
        HttpUtils.post("mobileApp/isSaveToContacts", params,
                new WiseResponseHandler() {

                    @Override
                    public void onSuccess(String responseBody) {
                        LogUtils.debug("AsyncHttpClient", responseBody);
                        if (JsonUtils.hasError(responseBody)) {
                            // On an error body the switch is set unchecked and the server's
                            // message is shown.
                            saveToContactsSwitch.setChecked(false);
                            ToastUtils.showToast(getActivity(),
                                    JsonUtils.getErrorMessage(responseBody, ""));
                        } else {
                            // The body is not parsed here: any occurrence of the character 1
                            // anywhere in the response counts as saved.
                            if (responseBody.indexOf("1") > -1) {
                                // The flag is set before checking the switch so that
                                // onCheckedChanged consumes it and returns, instead of posting the
                                // loaded state back as a new save.
                                ignoreSaveToContactsChange = true;
                                saveToContactsSwitch.setChecked(true);
                            } else {
                                // The flag is cleared on the unchecked path, so no pending skip
                                // carries over to the user's next change.
                                ignoreSaveToContactsChange = false;
                                saveToContactsSwitch.setChecked(false);
                            }
                        }
                    }
                });
    }

    /**
     * Dispatches by switch id; each case sends the new state, and the RongIM cases restore the
     * previous state if the call fails.
     */
    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.setting_activity_messages_do_not_disturb:
                // Checked maps to DO_NOT_DISTURB and unchecked to NOTIFY.
                Conversation.ConversationNotificationStatus status = isChecked ? Conversation.ConversationNotificationStatus.DO_NOT_DISTURB : Conversation.ConversationNotificationStatus.NOTIFY;
                // The change is sent only when a type and target id were resolved and RongIM is
                // connected; otherwise only a debug line is written and the switch keeps its new
                // position.
                if (conversationType != null && !TextUtils.isEmpty(targetId) && RongIM.getInstance().getCurrentConnectionStatus().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)) {
                    RongIM.getInstance().setConversationNotificationStatus(conversationType, targetId, status, new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
                        @Override
                        public void onSuccess(Conversation.ConversationNotificationStatus conversationNotificationStatus) {
                            // Success needs no UI update, since the switch already shows the new
                            // state.
                            LogUtils.info("SetConversationNotificationFragment", "onSuccess--");
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                            // Reverts the switch on failure with the listener detached, so the
                            // revert is not sent again.
                            doNotDisturbSwitch.setOnCheckedChangeListener(null);
                            doNotDisturbSwitch.setChecked(!isChecked);
                            doNotDisturbSwitch.setOnCheckedChangeListener(ConversationInfoSettingFragment.this);
                        }
                    });
                } else {
                    LogUtils.debug("SetConversationNotificationFragment", "Arguments is null");
                }
                break;
            case R.id.setting_activity_set_top_chat:
                // Unlike the notification case, this call has no connection or argument check
                // before it is made.
                RongIM.getInstance().setConversationToTop(conversationType, targetId, isChecked, new RongIMClient.ResultCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean aBoolean) {
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        // Reverts on failure with the listener detached, so no second
                        // setConversationToTop is issued.
                        setTopSwitch.setOnCheckedChangeListener(null);
                        setTopSwitch.setChecked(!isChecked);
                        setTopSwitch.setOnCheckedChangeListener(ConversationInfoSettingFragment.this);
                    }
                });
                break;
            case R.id.setting_activity_save_to_contacts:
                // A change caused by loadSaveToContactsState is consumed here exactly once and
                // nothing is posted.
                if (ignoreSaveToContactsChange) {
                    ignoreSaveToContactsChange = false;
                    return;
                }
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("userId", WiseApplication.getUserId());
                map.put("groupId", targetId);
                map.put("groupType", "discussion");

                if (isChecked) {
                    // The flag is sent as a string, 1 for saved and 0 for not saved.
                    map.put("saveToContacts", String.valueOf(1));
                } else {
                    map.put("saveToContacts", String.valueOf(0));
                }
                // The name is taken from the label, which holds the discussion name once
                // getDiscussion has succeeded.
                map.put("groupName", groupNameText.getText().toString());
                syncSaveToContacts(map, isChecked);
                break;
        }
    }

    /**
     * Posts the save-to-contacts choice to the app server, with the built map serialized as JSON
     * in entityData, and reports the outcome in a toast.
     */
    private void syncSaveToContacts(HashMap<String, String> newMap, boolean isSaveToContacts) {
        // Chosen before the request so the callback can prefix its result toast with the action
        // taken.
        final String statusText = isSaveToContacts ? LanguageManager.translate("saveToAddressBook")
                : LanguageManager.translate("cancelSaveToAddressBook");

        RequestParams requestParams = new RequestParams();
        requestParams.put("userId", WiseApplication.getUserId());
        requestParams.put("groupId", targetId);
        requestParams.put("groupType", "discussion");
        // The same ids are sent both as plain parameters and inside the entityData JSON.
        requestParams.put("entityData", JsonUtils.toJson(newMap));

        HttpUtils.post(
                "mobileApp/saveToContactsByGroups", requestParams,
                new WiseResponseHandler() {

                    @Override
                    public void onSuccess(String responseBody) {
                        LogUtils.debug("AsyncHttpClient", responseBody);
                        if (JsonUtils.hasError(responseBody)) {
                            ToastUtils.showToast(getActivity(),
                                    JsonUtils.getErrorMessage(responseBody, ""));
                        } else {
                            // A successful request is judged by the entityId in the response; a
                            // missing or empty id is reported as a failure even without an error
                            // field.
                            String entityId = JsonUtils
                                    .toMap(responseBody).get("entityId");
                            if (entityId != null && !entityId.equals("")) {
                                // For a save that succeeds, the toast is the saveToAddressBook
                                // text followed by the success text.
                                ToastUtils
                                        .showToast(
                                                getActivity(),
                                                statusText
                                                        + LanguageManager.translate("success"));
                            } else {
                                ToastUtils
                                        .showToast(
                                                getActivity(),
                                                statusText
                                                        + LanguageManager.translate("fail"));
                            }
                        }
                    }
                });
    }

    /**
     * Left empty; this screen reads its conversation from the activity intent in onCreateView
     * rather than from the uri given here.
     */
    @Override
    protected void initFragment(Uri uri) {
    }
}
