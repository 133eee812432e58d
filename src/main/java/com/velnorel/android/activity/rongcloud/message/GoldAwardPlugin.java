/*
 * Adds a chat-extension plugin that opens GoldRewardActivity for the current conversation's target
 * and sends a GoldAwardMessage with the reward details when that screen returns the expected
 * result. onClick resolves a display name for the target, stores the conversation type, id and
 * name in fields, and launches the activity through the extension. onActivityResult reads the
 * reward amounts, packs them into a JSON extra, and posts a SendGoldAwardRunnable to a handler
 * thread started in the constructor. The runnable reads targetId and conversationType from the
 * plugin, so the values set by the most recent click apply.
 */
package com.velnorel.android.activity.rongcloud.message;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.Fragment;

import com.velnorel.android.R;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.activity.common.GoldRewardActivity;
import com.velnorel.android.activity.rongcloud.AppSession;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.i18n.LanguageManager;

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
import java.util.Map;

public class GoldAwardPlugin implements IPluginModule {
	Conversation.ConversationType conversationType;
	String targetId;
	/**
	 * Defaults to the target id and is replaced by a cached or session-supplied user name when one
	 * is found.
	 */
	String targetName;
	/**
	 * Request code passed with the reward-activity intent.
	 */
	private int requestCode = 20;

	public GoldAwardPlugin(RongContext content) {
		// handlerThread is already constructed by its field initializer, which runs before this
		// body; starting it first lets getLooper return a looper.
		handlerThread.start();
		handler = new Handler(handlerThread.getLooper());
	}

	@Override
	public Drawable obtainDrawable(Context context) {
		return context.getResources().getDrawable(R.drawable.rc_ic_gold_award_plugin_drawable);
	}

	@Override
	public String obtainTitle(Context context) {
		return context.getString(R.string.rong_gold_award_approval);
	}

	@Override
	public void onClick(Fragment fragment, RongExtension extension) {
		this.conversationType = extension.getConversationType();
		this.targetId = extension.getTargetId();
		this.targetName = targetId;
		// The name is looked up in the IM user-info cache first and then through AppSession when a
		// session exists; if both yield nothing, targetName stays the raw id.
		UserInfo info = RongContext.getInstance().getUserInfoFromCache(targetId);
		if(info == null){
			if(AppSession.getInstance() != null){
				info = AppSession.getInstance().toRongUserInfo(targetId);
			}
			if(info != null){
				targetName = info.getName();
			}			
		} else{
			targetName = info.getName();
		}	
				
		Intent intent = new Intent(fragment.getActivity(),
				GoldRewardActivity.class);
		intent.putExtra("fromPager", "GoldAwardSendProvider");
		// The reward screen receives the target id with the fixed "027-" prefix, and the same
		// prefixed form later becomes the message's toUserId.
		intent.putExtra("toUser",
				"027-" + targetId);
		intent.putExtra("userName", targetName);

		// Passing this plugin routes the activity's result back to onActivityResult below.
		extension.startActivityForPluginResult(intent, requestCode,
				GoldAwardPlugin.this);
	}

	HandlerThread handlerThread = new HandlerThread("RongDemo");
	Handler handler;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A send happens only for result code 5002 with non-null data; every other result,
		// including a cancel, is ignored.
		if (resultCode == 5002) {
			if (data != null) {
				String rewardInfo = data.getStringExtra("rewardInfo");

				// Missing amounts default to 0, and each amount is put into the map as a string;
				// for example, goldValue 10 is stored as "10".
				int goldValue = data.getIntExtra("goldValue", 0);
				int costUserValue = data.getIntExtra("costUserValue", 0);
				int costPoolValue = data.getIntExtra("costPoolValue", 0);
				
				Map<String, Object> jsonMap = new HashMap<String, Object>();
				jsonMap.put("goldValue", String.valueOf(goldValue));
				jsonMap.put("costUserValue", String.valueOf(costUserValue));
				jsonMap.put("costPoolValue", String.valueOf(costPoolValue));

				// The sender's user id and account are read here, on the calling thread, and
				// passed as accountId and tenantId along with the reward text, the prefixed
				// recipient id and the name.
				handler.post(new SendGoldAwardRunnable(WiseApplication
						.getUserId(), WiseApplication
						.getUserAccount(), rewardInfo,
						"027-" + targetId,
						targetName, JsonUtils.toJson(jsonMap)));
			}
		}
	}

	/**
	 * Carries every message field except the conversation, which it reads from the enclosing
	 * plugin's fields when it runs.
	 */
	class SendGoldAwardRunnable implements Runnable {
		String accountId;
		String tenantId;
		String rewardInfo;
		String toUserId;
		String userName;
		String extraJson;

		public SendGoldAwardRunnable(String accountId, String tenantId,
				String rewardInfo, String toUserId, String userName,String extraJson) {
			this.accountId = accountId;
			this.tenantId = tenantId;
			this.rewardInfo = rewardInfo;
			this.toUserId = toUserId;
			this.userName = userName;
			this.extraJson = extraJson;
		}

		@Override
		public void run() {
			GoldAwardMessage content = GoldAwardMessage.obtain(accountId,
					tenantId, rewardInfo, toUserId, userName);
			// The JSON of reward amounts is stored in the message's extra field.
			content.setExtra(extraJson);
			// The message is sent only while the IM client reports CONNECTED; otherwise the award
			// message is not sent.
			if (RongIM
					.getInstance()
					.getCurrentConnectionStatus()
					.equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)) {
				Message message = Message.obtain(targetId, conversationType,
						content);
				// The callbacks are empty, so neither success nor failure is acted on after
				// sending.
				RongIM.getInstance().sendMessage(message,
						LanguageManager.translate("aGoldRewardMessage"), null,
						new IRongCallback.ISendMessageCallback() {
							@Override
							public void onAttached(Message message) {
							}

							@Override
							public void onSuccess(Message message) {
							}

							@Override
							public void onError(Message message,
									RongIMClient.ErrorCode errorCode) {
							}
						});
			}
		}
	}

}
