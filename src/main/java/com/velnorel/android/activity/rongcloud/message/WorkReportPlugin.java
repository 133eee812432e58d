/*
 * Adds a work report entry to a chat's extension panel. The constructor starts a worker thread and
 * requests the menu types over HTTP, keeping only the day, week and month report entries matched
 * by their translated labels. onClick shows those entries in a popup, and choosing one opens
 * NewFreshActivity with the entry's menuURL as the dynamic type and the partner as report
 * approver. A result carrying this request code and result 5005 posts a runnable that sends a
 * WorkReportMessage if the client is connected. menuItems fills asynchronously, so a click before
 * the response arrives shows only what has loaded, possibly nothing.
 */
package com.velnorel.android.activity.rongcloud.message;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.Fragment;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.velnorel.android.R;
import com.velnorel.android.activity.crm.dynamic.NewFreshActivity;
import com.velnorel.android.activity.rongcloud.AppSession;
import com.velnorel.android.model.CreateEventItemInfo;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.LanguageManager;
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
import java.util.List;

public class WorkReportPlugin implements IPluginModule {

	private int requestCode = 20;
	/**
	 * Filled only by the loadMenuTypes callback and read by the popup listener in onClick.
	 */
	private List<CreateEventItemInfo> menuItems;
	String targetId;
	String targetName;

	Conversation.ConversationType conversationType;
	HandlerThread workerThread;
	Handler handler;

	public WorkReportPlugin(RongContext context) {
		workerThread = new HandlerThread("RongDemo");
		workerThread.start();
		handler = new Handler(workerThread.getLooper());
		menuItems = new ArrayList<CreateEventItemInfo>();
		// The menu is requested once per plugin instance; nothing here reloads it.
		this.loadMenuTypes(context);
	}

	@Override
	public Drawable obtainDrawable(Context context) {
		// Uses the same drawable as ApprovalPlugin.
		return context.getResources().getDrawable(
				R.drawable.rc_ic_approval_plugin_drawable);
	}

	@Override
	public String obtainTitle(Context context) {

		return context.getString(R.string.rong_work_report_provider);
	}

	@Override
	public void onClick(final Fragment currentFragment, RongExtension extension) {
		conversationType = extension.getConversationType();
		targetId = extension.getTargetId();
		// Falls back to the raw id when neither the imkit cache nor AppSession has the user.
		targetName = targetId;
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
		final Fragment fragment = currentFragment;
		final RongExtension rongExtension = extension;

		QuickActionPopup2.showEventItems(currentFragment.getActivity(),
				currentFragment.getView(), menuItems, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Every item is checked, so if two items share a label, each of them
						// starts an activity.
						for (CreateEventItemInfo item : menuItems) {
							if (v.getTag().equals(item.getMenuLabel())) {
								// The item's menuURL value is what NewFreshActivity receives as
								// dynamic_type.
								startFreshActivity(item.getMenuURL(),
										item.getMenuLabel(), v, fragment,
										rongExtension);
							}
						}
					}
				});
	}

	/**
	 * 打开新建汇报动态页面
	 */
	private void startFreshActivity(int dynamicType, String menuLabel, View v,
			Fragment f, RongExtension r) {
		Intent newFreshIntent = new Intent(v.getContext(),
				NewFreshActivity.class);
		newFreshIntent.putExtra("dynamic_type", dynamicType);
		newFreshIntent.putExtra("fromPageActivity", "RongIMWorkReport");
		// The approver is the conversation partner, as "027-" plus targetId; the result returns
		// through the extension.
		newFreshIntent.putExtra("reportApproverId", "027-"
				+ targetId);
		newFreshIntent.putExtra("reportApproverName", targetName);
		r.startActivityForPluginResult(newFreshIntent, requestCode, this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Unlike the approval and task plugins, this also requires the request code to equal the
		// one sent, 20. It then drops results with an empty entityId or a systemType of 0.
		if (requestCode == this.requestCode && resultCode == 5005
				&& data != null) {
			String entityId = data.getStringExtra("entityId");
			int systemType = data.getIntExtra("systemType", 0);
			if (entityId == null || "".equals(entityId) || systemType == 0) {
				return;
			}
			String entityHeaderLabel = data.getStringExtra("messageContent");
			String reportApprover = data.getStringExtra("reportApprover");
			String reportTime = data.getStringExtra("reportTime");
			// The extra JSON holds only reportApprover and reportTime, either of which may be null
			// if the activity did not set it.
			HashMap<String, String> extraMap = new HashMap<String, String>();
			extraMap.put("reportApprover", reportApprover);
			extraMap.put("reportTime", reportTime);
			handler.post(new SendWorkReportRunnable(entityId, String
					.valueOf(systemType), entityHeaderLabel, JsonUtils
					.toJson(extraMap)));
		}
	}

	private void loadMenuTypes(final RongContext context) {
		HttpUtils.sendRequest("mobileFresh/getTypeMenus", null,
				new WiseResponseHandler() {

					@Override
					public void onSuccess(String content) {
						// On an error response a toast shows the server message and menuItems
						// stays as it was.
						if (JsonUtils.isError(content)) {
							ToastUtils.showToast(context,
									JsonUtils.getErrorMessage(content));
						} else {
							TypeToken<List<CreateEventItemInfo>> type = new TypeToken<List<CreateEventItemInfo>>() {
							};
							List<CreateEventItemInfo> items = JsonUtils.fromJson(
									content, type);
							// 获取汇报字段的menuItems
							for (CreateEventItemInfo item : items) {
								// Keeps an item only if its label equals one of the three
								// translated report labels, so labels from the server must match
								// the current translations.
								if (LanguageManager.translate("freshTypeDayReport").equals(
										item.getMenuLabel())
										|| LanguageManager.translate(
												"freshTypeWeekReport").equals(
												item.getMenuLabel())
										|| LanguageManager.translate(
												"freshTypeMonthReport").equals(
												item.getMenuLabel())) {
									menuItems.add(item);
								}
							}
						}
					}
				});
	}

	class SendWorkReportRunnable implements Runnable {

		String messageContent;
		String entityId;
		String systemType;
		String extra;

		public SendWorkReportRunnable(String entityId, String systemType,
				String messageContent, String extra) {
			this.entityId = entityId;
			this.systemType = systemType;
			this.messageContent = messageContent;
			this.extra = extra;
		}

		@Override
		public void run() {
			// Unlike TaskAndApprovalMessage, this takes no fourth flag; the JSON extra is attached
			// after creation.
			WorkReportMessage content = WorkReportMessage.obtain(entityId,
					systemType, messageContent);
			content.setExtra(extra);

			// When not CONNECTED the report is not sent and not retried; targetId and
			// conversationType are read at run time from the plugin fields.
			if (RongIM.getInstance().getCurrentConnectionStatus()
					.equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)) {
				Message message = Message.obtain(targetId, conversationType,
						content);
				RongIM.getInstance().sendMessage(message,
						LanguageManager.translate("aWorkReportMessage"), null,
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
