/*
 * Receives JPush callbacks through the SDK's JPushMessageReceiver. Most callbacks only log, and
 * tag, alias and mobile-number results go straight to the base class. A notification tap runs the
 * same pipeline as the broadcast receiver in this package: parse the JSON extras, then either open
 * an H5 page directly or post a mark-read request. That request's success callback routes to a
 * screen by the id's prefix. Here, though, the whole tap handler is wrapped so that any exception
 * is swallowed.
 */
package com.velnorel.android.activity.pushchat.jpush;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.loopj.android.http.RequestParams;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.activity.common.ExchangeMsgActivity;
import com.velnorel.android.activity.common.MyMessageWebViewActivity;
import com.velnorel.android.activity.crm.account.AccountHomePageActivity;
import com.velnorel.android.activity.crm.account.ContactHomePageActivity;
import com.velnorel.android.activity.crm.approval.ApprovalDetailActivity;
import com.velnorel.android.activity.crm.dynamic.FreshDetailActivity;
import com.velnorel.android.activity.crm.event.EventViewGraphActivity;
import com.velnorel.android.activity.customizable.GenericHomePageActivity;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.LanguageManager;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageReceiver extends JPushMessageReceiver {

	private static final String TAG = "PushMessageReceiver";

	@Override
	public void onMessage(Context context, CustomMessage customMessage) {
		Log.e(TAG, "[onMessage] " + customMessage);
	}

	@Override
	public void onNotifyMessageOpened(Context context, NotificationMessage message) {
		Log.e(TAG, "[onNotifyMessageOpened] " + message);
		// Catching Throwable makes a malformed payload end the tap silently, with nothing opened
		// and no request sent. One example is a notificationType with no $$$ separator, which
		// makes array[1] throw.
		try {
			// 打开自定义的Activity
			Log.d(TAG, "[MyReceiver] 用户点击打开了通知");

			String notificationTitle = message.notificationTitle;
			String notificationContent = message.notificationContent;
			// notificationExtras may be null or empty. In that case all four fields stay empty,
			// and the mark-read request is still posted with empty values.
			String customContent = message.notificationExtras;// 自定义内容，这个东西是可以为空的

			String logString = "通知点击 title=\"" + notificationTitle + "\" description=\"" + notificationContent
					+ "\" customContent=" + customContent;
			LogUtils.log(TAG, logString);

			String notificationType = "";
			String mobileMessageId = "";
			String notificationTypeId = "";
			String relatedId = "";

			if (!TextUtils.isEmpty(customContent)) {// 自定义消息不为空
				try {
					JSONObject customContentJSONObject = new JSONObject(customContent);
					// An H5 payload opens the web view at its url and returns, so no mark-read
					// request is sent. A missing "url" throws JSONException, which the inner catch
					// swallows, and the flow then falls through with empty fields.
					if (!customContentJSONObject.isNull("type")
							&& "h5".equals(customContentJSONObject.getString("type"))) {
						String h5Url = customContentJSONObject.getString("url");
						Intent h5Intent = new Intent(context, MyMessageWebViewActivity.class);
						h5Intent.putExtra("h5UrlStr", h5Url);
						// The activity is started from the application context, which is not an
						// Activity, so FLAG_ACTIVITY_NEW_TASK is required.
						h5Intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
						context.getApplicationContext().startActivity(h5Intent);
						return;
					}

					if (!customContentJSONObject.isNull("notificationType")) {// 如果自定义消息的键值“notificationType”不为空，解析其中的各字段
						String content = customContentJSONObject.getString("notificationType");
						// The separator is a regex, so the dollar signs are escaped, and trailing
						// empty parts are dropped. For example, "A$$$B$$$C$$$D" sets
						// notificationTypeId A, notificationType B, mobileMessageId C and
						// relatedId D.
						String[] array = content.split("\\$\\$\\$");

						notificationTypeId = array[0];
						notificationType = array[1];
						// Five or four parts fill mobileMessageId and relatedId. Three parts fill
						// only mobileMessageId, and two leave it empty. Six or more parts leave
						// both empty.
						if (array.length == 5) {
							mobileMessageId = array[2];
							relatedId = array[3];
						} else if (array.length == 4) {
							mobileMessageId = array[2];
							relatedId = array[3];
						}
						if (array.length == 3) {
							mobileMessageId = array[2];
						} else if (array.length == 2) {
							mobileMessageId = "";
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Arguments bind by position. The first part is sent as messageId and the second as
			// messageType, while mobileMessageId lands in the callee's relatedId, which is the
			// value that is length-checked and routed on. relatedId arrives as entityName, so with
			// A$$$B$$$C$$$D, routing uses C and D.
			markMessageReadAndOpen(context, notificationTypeId, notificationType, mobileMessageId, relatedId);

		} catch (Throwable e) {
			// 处理通知点击时的异常一律忽略
		}
	}

	/**
	 * Only logs which notification button was pressed, keyed by the action extra. A missing extra
	 * is logged and the method returns early.
	 */
	@Override
	public void onMultiActionClicked(Context context, Intent intent) {
		Log.e(TAG, "[onMultiActionClicked] 用户点击了通知栏按钮");
		// getExtras() can return null, and the next line dereferences the bundle without a check.
		Bundle bundle = intent.getExtras();
		String nActionExtra = bundle.getString("cn.jpush.android.NOTIFIACATION_ACTION_EXTRA");
		// 开发者可以根据该字段来做出不同的响应动作， 一般为自定义KEY
		if (null == nActionExtra) {
			Log.d(TAG, "ACTION_NOTIFICATION_CLICK_ACTION nActionExtra is null");
			return;
		}
		if (nActionExtra.equals("my_extra1")) {
			Log.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮一");
		} else if (nActionExtra.equals("my_extra2")) {
			Log.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮二");
		} else if (nActionExtra.equals("my_extra3")) {
			Log.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮三");
		} else {
			Log.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮未定义");
		}
	}

	@Override
	public void onNotifyMessageArrived(Context context, NotificationMessage message) {
		Log.e(TAG, "[onNotifyMessageArrived] " + message);

	}

	@Override
	public void onNotifyMessageDismiss(Context context, NotificationMessage message) {
		Log.e(TAG, "[onNotifyMessageDismiss] " + message);
	}

	@Override
	public void onRegister(Context context, String registrationId) {
		Log.e(TAG, "[onRegister] " + registrationId);
	}

	@Override
	public void onConnected(Context context, boolean isConnected) {
		Log.e(TAG, "[onConnected] " + isConnected);
	}

	@Override
	public void onCommandResult(Context context, CmdMessage cmdMessage) {
		Log.e(TAG, "[onCommandResult] " + cmdMessage);
	}

	/**
	 * These four overrides only delegate to the base class, so tag, alias and mobile-number
	 * results get the SDK's default handling.
	 */
	@Override
	public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
		super.onTagOperatorResult(context, jPushMessage);
	}

	@Override
	public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
		super.onCheckTagOperatorResult(context, jPushMessage);
	}

	@Override
	public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
		super.onAliasOperatorResult(context, jPushMessage);
	}

	@Override
	public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
		super.onMobileNumberOperatorResult(context, jPushMessage);
	}

	/**
	 * Posts the read flag to mobileApp/setIsReadById. The screen opens only inside the success
	 * callback, after the server replies, and an error response or failure leaves a toast.
	 */
	private void markMessageReadAndOpen(final Context context, final String notificationType, String mobileMessageId,
			final String relatedId, final String entityName) {
		RequestParams jsonParams = new RequestParams();
		jsonParams.put("messageId", notificationType);
		jsonParams.put("messageType", mobileMessageId);
		HttpUtils.request(context, "mobileApp/setIsReadById", jsonParams, new WiseResponseHandler() {
			@Override
			public void onSuccess(String response) {
				Log.d("AsyncHttpClient", response);
				String errorMessage = "";
				if (JsonUtils.isErrorResponse(response)) {
					errorMessage = JsonUtils.getErrorMessage(response,
							errorMessage);
					ToastUtils.showToast(context, errorMessage);
				} else {
					// Any '0' character anywhere in the raw response sets the message tag to "0".
					// Only a response with no '0' at all sets "1".
					if (response.indexOf("0") > -1)
						WiseApplication.setMessageTag(context, "0");
					else
						WiseApplication.setMessageTag(context, "1");
					// The 40-character check also keeps substring(0, 4) in openRelatedPage in
					// range. Any other length, including empty, shows a short toast.
					if (!"".equals(relatedId) && relatedId.length() == 40) {
						// 根据message返回的信息打开相关界面
						openRelatedPage(context, relatedId, entityName);
					} else {
						Toast.makeText(context, "未找到记录Id，无法查看", Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// After the base handler runs, a translated failure toast is shown and nothing
				// opens.
				super.onFailure(statusCode, headers, responseBody, error);
				ToastUtils.showToast(context,
						LanguageManager.translate("requestFailed"));
			}
		});
	}

	// 根据message返回的信息打开界面
	private void openRelatedPage(Context context, String relatedId, String entityName) {
		// Routes on the first four characters of relatedId, tested in order. The entityName test
		// applies only when no prefix matches, and anything else falls back to
		// GenericHomePageActivity with both values. Every branch replaces the constructor's class,
		// and the caller guarantees a 40-character id.
		Intent intent = new Intent(context, GenericHomePageActivity.class);
		if ("004-".equals(relatedId.substring(0, 4))) {
			intent.setClass(context, EventViewGraphActivity.class);
			intent.putExtra("activityId", relatedId); // 参数id:表示来源于哪一条信息
			intent.putExtra("eventMsgParam", "eventMsgParam");
		} else if ("014-".equals(relatedId.substring(0, 4))) {
			intent.setClass(context, FreshDetailActivity.class);
			intent.putExtra("activityId", relatedId); // 参数activityId:表示来源于哪一条信息
			intent.putExtra("eventMsgParam", "eventMsgParam");
		} else if ("225-".equals(relatedId.substring(0, 4))) {
			intent.setClass(context, ExchangeMsgActivity.class);
			intent.putExtra("exchangeId", relatedId); // exchangeId:表示来源于哪一条信息
		} else if ("011-".equals(relatedId.substring(0, 4))) {
			intent.setClass(context, ApprovalDetailActivity.class);
			intent.putExtra("approvalId", relatedId);
			intent.putExtra("approvalParam", "approvalNOCommentParam");
		} else if ("002-".equals(relatedId.substring(0, 4))) {
			intent.setClass(context, AccountHomePageActivity.class);
			intent.putExtra("accountId", relatedId);
		} else if ("003-".equals(relatedId.substring(0, 4))) {
			intent.setClass(context, ContactHomePageActivity.class);
			intent.putExtra("contactId", relatedId);
		} else if ("AttendanceAppeal".equals(entityName)) {
			intent.setClass(context, AttendanceAppealAuditActivity.class);
			intent.putExtra("relatedId", relatedId);
		} else {
			intent.setClass(context, GenericHomePageActivity.class);
			intent.putExtra("entityId", relatedId);
			intent.putExtra("entityName", entityName);
		}

		// FLAG_ACTIVITY_NEW_TASK is needed because the application context is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		context.getApplicationContext().startActivity(intent);
	}

}
