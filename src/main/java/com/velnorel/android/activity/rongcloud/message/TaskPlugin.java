/*
 * Adds a task entry to a chat's extension panel. On click, with no intermediate menu, it resolves
 * the partner's display name and opens EventActivity preset to system type code 4 with the partner
 * as principal. When that activity returns result 1106 with an entity id and a nonzero system
 * type, a runnable is posted to a private background looper, and it sends a TaskAndApprovalMessage
 * to the same conversation if the client is connected. targetId and conversationType are fields
 * set by onClick and read later by the runnable.
 */
package com.velnorel.android.activity.rongcloud.message;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.Fragment;

import com.velnorel.android.R;
import com.velnorel.android.activity.crm.event.EventActivity;
import com.velnorel.android.activity.rongcloud.AppSession;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.android.utils.JsonUtils;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;

public class TaskPlugin implements IPluginModule {

	private int requestCode = 20;
	/**
	 * The context given to the constructor; onClick builds its Intent from this context instead of
	 * the fragment's.
	 */
	private Context context;
	String targetId;

	Conversation.ConversationType conversationType;
	HandlerThread workerThread;
	Handler handler;

	public TaskPlugin(RongContext context) {
		this.context = context;
		workerThread = new HandlerThread("RongDemo");
		workerThread.start();
		handler = new Handler(workerThread.getLooper());
	}

	@Override
	public Drawable obtainDrawable(Context context) {
		return context.getResources().getDrawable(
				R.drawable.rc_ic_task_plugin_drawable);
	}

	@Override
	public String obtainTitle(Context context) {

		return context.getString(R.string.rong_provider_task);
	}

	@Override
	public void onClick(final Fragment currentFragment, RongExtension extension) {
		conversationType = extension.getConversationType();
		// Stored as a field because the send runnable reads it later. targetName stays local
		// because only this method uses it.
		this.targetId = extension.getTargetId();

		// Falls back to the raw id when neither the imkit cache nor AppSession has the user.
		String targetName = targetId;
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

		Intent intent = new Intent(context, EventActivity.class);
		intent.putExtra("systemTypeCode", 4);
		intent.putExtra("menuLabel", LanguageManager.translate("activityTypeTask"));
		intent.putExtra("pageTransParam", "addEventParam");
		intent.putExtra("rongChannel", "rongMessage");
		// The partner becomes the principal as "027-" plus targetId; the result comes back through
		// the extension to onActivityResult below.
		intent.putExtra("principalId", "027-" + targetId);
		intent.putExtra("principalName", targetName);
		extension.startActivityForPluginResult(intent, requestCode, this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code is not compared. An empty or missing entityId, or a systemType of 0
		// (also the default when the extra is absent), ends processing without sending.
		if (resultCode == 1106 && data != null) {
			String entityId = data.getStringExtra("entityId");
			int systemType = data.getIntExtra("systemType", 0);
			if (entityId == null || "".equals(entityId) || systemType == 0) {
				return;
			}
			String entityHeaderLabel = data.getStringExtra("message");
			HashMap<String, String> extraMap = new HashMap<String, String>();
			extraMap.put("entityId", entityId);
			// Same extra layout as approvals, with the fixed entityName "Task".
			extraMap.put("entityName", "Task");
			extraMap.put("systemType", String.valueOf(systemType));
			handler.post(new SendTaskRunnable(entityId, String
					.valueOf(systemType), entityHeaderLabel, JsonUtils
					.toJson(extraMap)));
		}
	}

	class SendTaskRunnable implements Runnable {

		String message;
		String entityId;
		String systemType;
		String extra;

		public SendTaskRunnable(String entityId, String systemType,
				String message, String extra) {
			this.entityId = entityId;
			this.systemType = systemType;
			this.message = message;
			this.extra = extra;
		}

		@Override
		public void run() {
			// Passes "false" as the last argument, where ApprovalPlugin passes "true".
			TaskAndApprovalMessage content = TaskAndApprovalMessage.obtain(
					entityId, systemType, message, "false");
			content.setExtra(extra);

			// When not CONNECTED nothing is sent and nothing is retried; the push content is the
			// translated "aTaskMessage".
			if (RongIM.getInstance().getCurrentConnectionStatus()
					.equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)) {
				Message message = Message.obtain(targetId, conversationType,
						content);
				RongIM.getInstance().sendMessage(message,
						LanguageManager.translate("aTaskMessage"), null,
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
