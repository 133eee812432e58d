/*
 * Adds an approval entry to a chat's extension panel and sends the finished approval back into the
 * chat. On click it resolves the conversation partner's display name, shows a popup of seven
 * approval kinds and opens NewApprovalActivity with the chosen type and the partner as approver.
 * When that activity returns result 1106 with an entity id and a nonzero system type, a runnable
 * is posted to a private background looper, and it sends a TaskAndApprovalMessage if the client is
 * connected. The fields targetId, targetName and conversationType are set by onClick and read
 * later by startApprovalActivity and the runnable, so onClick must run first.
 */
package com.velnorel.android.activity.rongcloud.message;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.Fragment;
import android.view.View;

import com.velnorel.android.R;
import com.velnorel.android.activity.crm.approval.NewApprovalActivity;
import com.velnorel.android.activity.rongcloud.AppSession;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.widget.morewindow.MoreWindowItem;
import com.velnorel.android.widget.quickaction.QuickActionPopup2;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class ApprovalPlugin implements IPluginModule {

	/**
	 * Passed with every plugin activity start; onActivityResult here does not compare it, so any
	 * request's result with code 1106 is handled.
	 */
	private int requestCode = 20;
	String targetId;
	String targetName;

	Conversation.ConversationType conversationType;
	/**
	 * Each instance starts its own HandlerThread, so sends run one at a time on its looper instead
	 * of on the caller's thread.
	 */
	HandlerThread workerThread;
	Handler handler;

	public ApprovalPlugin(RongContext context) {
		workerThread = new HandlerThread("RongDemo");
		workerThread.start();
		handler = new Handler(workerThread.getLooper());
	}

	@Override
	public Drawable obtainDrawable(Context context) {
		return context.getResources().getDrawable(
				R.drawable.rc_ic_approval_plugin_drawable);
	}

	@Override
	public String obtainTitle(Context context) {

		return context.getString(R.string.rong_provider_approval);
	}

	@Override
	public void onClick(final Fragment currentFragment, RongExtension extension) {
		conversationType = extension.getConversationType();
		targetId = extension.getTargetId();
		// Starts as the raw id, so the id is used as the name when neither the imkit cache nor
		// AppSession knows the user.
		targetName = targetId;
		// Lookup order is the imkit user cache first, then AppSession only on a cache miss.
		UserInfo userInfo = RongContext.getInstance().getUserInfoFromCache(
				targetId);
		if (userInfo == null) {
			UserInfo sessionUserInfo = null;
			if (AppSession.getInstance() != null) {
				sessionUserInfo = AppSession.getInstance().toRongUserInfo(targetId);
			}
			if (sessionUserInfo != null) {
				targetName = sessionUserInfo.getName();
			}
		} else {
			targetName = userInfo.getName();
		}
		// Final copies let the anonymous listener below capture the fragment and extension.
		final Fragment fragment = currentFragment;
		final RongExtension rongExtension = extension;

		// The listener matches the clicked view's tag against these same translated keys, so the
		// keys used here and those compared below must stay in step.
		ArrayList<MoreWindowItem> menuItems = new ArrayList<MoreWindowItem>();
		menuItems.add(new MoreWindowItem(false, LanguageManager
				.translate("generalApproval"), LanguageManager
				.translate("generalApproval"), "E916"));
		menuItems.add(new MoreWindowItem(false, LanguageManager
				.translate("leaveApproval"), LanguageManager
				.translate("leaveApproval"), "E615"));
		menuItems.add(new MoreWindowItem(false, LanguageManager
				.translate("overtimeApproval"), LanguageManager
				.translate("overtimeApproval"), "E614"));
		menuItems.add(new MoreWindowItem(false, LanguageManager
				.translate("businessTravelApproval"), LanguageManager
				.translate("businessTravelApproval"), "E905"));
		menuItems.add(new MoreWindowItem(false, LanguageManager
				.translate("costApproval"), LanguageManager
				.translate("costApproval"), "E227"));
		menuItems.add(new MoreWindowItem(false, LanguageManager
				.translate("quoteApproval"), LanguageManager
				.translate("quoteApproval"), "E53E"));
		menuItems.add(new MoreWindowItem(false, LanguageManager
				.translate("contractApproval"), LanguageManager
				.translate("contractApproval"), "E616"));

		QuickActionPopup2.showMoreWindowItems(currentFragment.getActivity(),
				currentFragment.getView(), menuItems, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Each translated label maps to a fixed type number: general 1, leave 2,
						// overtime 3, business travel 4, cost 5, quote 6, contract 7. For example,
						// tapping the leave entry matches translate("leaveApproval") and starts
						// the activity with 2. A tag matching none of them does nothing.
						if (v.getTag().equals(
								LanguageManager.translate("quoteApproval"))) {
							startApprovalActivity(6, v, fragment, rongExtension);
						} else if (v.getTag().equals(
								LanguageManager.translate("contractApproval"))) {
							startApprovalActivity(7, v, fragment, rongExtension);
						} else if (v.getTag().equals(
								LanguageManager.translate("overtimeApproval"))) {
							startApprovalActivity(3, v, fragment, rongExtension);
						} else if (v.getTag().equals(
								LanguageManager.translate("leaveApproval"))) {
							startApprovalActivity(2, v, fragment, rongExtension);
						} else if (v.getTag().equals(
								LanguageManager.translate("costApproval"))) {
							startApprovalActivity(5, v, fragment, rongExtension);
						} else if (v.getTag().equals(
								LanguageManager
										.translate("businessTravelApproval"))) {
							startApprovalActivity(4, v, fragment, rongExtension);
						} else if (v.getTag().equals(
								LanguageManager.translate("generalApproval"))) {
							startApprovalActivity(1, v, fragment, rongExtension);
						}
					}
				});
	}

	private void startApprovalActivity(int approvalType, View v, Fragment f,
			RongExtension r) {
		// The approver is the conversation partner, sent as "027-" plus targetId together with the
		// resolved targetName.
		Intent intent = new Intent(v.getContext(), NewApprovalActivity.class);
		intent.putExtra("approvalType", approvalType);
		intent.putExtra("pageTransParam", "addApprovalParam");
		intent.putExtra("rongChannel", "rongMessage");
		intent.putExtra("approverId", "027-" + targetId);
		intent.putExtra("approverName", targetName);
		// Starting through the extension routes the result back to this plugin's onActivityResult.
		r.startActivityForPluginResult(intent, requestCode, this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result 1106 with data is handled. A null or empty entityId, or a systemType of 0
		// (the getIntExtra default, so also an absent extra), ends processing without sending.
		if (resultCode == 1106 && data != null) {
			String entityId = data.getStringExtra("entityId");
			int systemType = data.getIntExtra("systemType", 0);
			if (entityId == null || "".equals(entityId) || systemType == 0) {
				return;
			}
			// May be null; it is passed on unchanged as the message text.
			String entityHeaderLabel = data.getStringExtra("message");
			HashMap<String, String> extraMap = new HashMap<String, String>();
			extraMap.put("entityId", entityId);
			extraMap.put("entityName", "Approval");
			extraMap.put("systemType", String.valueOf(systemType));
			// The extra JSON carries entityId, the fixed entityName "Approval" and systemType as a
			// string.
			handler.post(new SendApprovalRunnable(entityId,
					String.valueOf(systemType), entityHeaderLabel, JsonUtils
							.toJson(extraMap)));
		}
	}

	/**
	 * Holds the values for one send. targetId and conversationType are read from the outer plugin
	 * when run executes, not when it is posted, so a later onClick can change the destination of a
	 * pending send.
	 */
	class SendApprovalRunnable implements Runnable {

		String message;
		String entityId;
		String systemType;
		String extra;

		public SendApprovalRunnable(String entityId, String systemType,
				String message, String extra) {
			this.entityId = entityId;
			this.systemType = systemType;
			this.message = message;
			this.extra = extra;
		}

		@Override
		public void run() {
			// Passes "true" as the last argument; TaskPlugin passes "false" in the same place.
			TaskAndApprovalMessage content = TaskAndApprovalMessage.obtain(
					entityId, systemType, message, "true");
			content.setExtra(extra);

			// When the client is not CONNECTED the message is not sent and is not retried.
			if (RongIM.getInstance().getCurrentConnectionStatus()
					.equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)) {
				Message message = Message.obtain(targetId, conversationType,
						content);
				// The translated "aApprovalMessage" text is the push content; the push data is
				// null.
				RongIM.getInstance().sendMessage(message,
						LanguageManager.translate("aApprovalMessage"), null,
						new IRongCallback.ISendMessageCallback() {

							@Override
							public void onAttached(Message arg0) {

							}

							@Override
							public void onError(Message arg0, RongIMClient.ErrorCode arg1) {

							}

							@Override
							public void onSuccess(Message arg0) {

							}

						});
			}
		}

	}
}
