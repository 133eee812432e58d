/*
 * Handles JPush broadcasts by their action. Registration, custom messages, arrivals, rich-push
 * callbacks and connection changes are only logged. A notification tap parses the JSON extra and
 * then either opens an H5 page at once or sends a mark-read request. On the tap path, onReceive
 * calls markMessageReadAndOpen, and that method's success callback calls openRelatedPage, which
 * picks a screen from the id's prefix. bundleToString only builds log text, and the one field is
 * reloaded from the application on every broadcast.
 */
package com.velnorel.android.activity.pushchat.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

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
import com.velnorel.android.activity.pushchat.support.ChatSettings;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.LanguageManager;

import java.util.Iterator;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MyJPushMessageReceiver extends BroadcastReceiver {

	private static final String TAG = "JPush";

	/**
	 * Replaced with the application's push-message prefs at the start of every onReceive, before
	 * any action is handled.
	 */
	private ChatSettings chatClient;

	@Override
	public void onReceive(Context context, Intent intent) {
		// getExtras() returns null for a broadcast with no extras. bundleToString on the next
		// lines dereferences the bundle unconditionally, so such a broadcast fails before any
		// branch runs.
		Bundle bundle = intent.getExtras();
		this.chatClient = WiseApplication.getInstance().getPushMsgPrefs();
		Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + bundleToString(bundle));
		// Each branch compares the action with a JPush broadcast action string, and only
		// NOTIFICATION_OPENED does more than log.
		if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
			String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
			Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);

		} else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));

		} else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");

			// The notification id is stored as an int, so it is read with getInt rather than
			// getString.
			int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);

		} else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户点击打开了通知");
			String title = bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE");
			String description = bundle.getString("cn.jpush.android.ALERT");
			String customContent = bundle.getString("cn.jpush.android.EXTRA");

			String logString = "通知点击 title=\"" + title + "\" description=\"" + description + "\" customContent="
					+ customContent;
			LogUtils.log(TAG, logString);
			LogUtils.log("onNotificationClicked", "JPush::" + logString);
			LogUtils.log("customContentString", customContent + "========");

			// These stay empty when the extra is missing, has no notificationType or fails to
			// parse. markMessageReadAndOpen still runs with them, so an empty request is posted
			// and the success path ends in the not-found toast, because an empty id fails the
			// length check.
			String notificationType = "";
			String mobileMessageId = "";
			String notificationTypeId = "";
			String relatedId = "";

			if (!TextUtils.isEmpty(customContent)) {
				JSONObject customContentJSONObject;
				try {
					customContentJSONObject = new JSONObject(customContent);
					// An H5 payload opens the web view at its url and returns before any mark-read
					// request. If "url" is absent, getString throws JSONException, which the catch
					// below swallows, and the flow falls through to markMessageReadAndOpen with
					// empty fields.
					if (!customContentJSONObject.isNull("type")
							&& "h5".equals(customContentJSONObject.getString("type"))) {
						String h5Url = customContentJSONObject.getString("url");
						Intent h5Intent = new Intent(context, MyMessageWebViewActivity.class);
						h5Intent.putExtra("h5UrlStr", h5Url);
						// The activity is started from the application context, which is not an
						// Activity, so FLAG_ACTIVITY_NEW_TASK is required there.
						h5Intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
						context.getApplicationContext().startActivity(h5Intent);
						return;
					}
					if (!customContentJSONObject.isNull("notificationType")) {
						String content = customContentJSONObject.getString("notificationType");
						// split takes a regex, so each dollar sign is escaped, and trailing empty
						// parts are dropped. For example, "A$$$B$$$C$$$D" gives four parts:
						// notificationTypeId A, notificationType B, mobileMessageId C and
						// relatedId D.
						String[] array = content.split("\\$\\$\\$");

						// A value without the separator yields one part, so array[1] throws
						// ArrayIndexOutOfBoundsException. The JSONException catch does not handle
						// that exception, so it leaves onReceive.
						notificationTypeId = array[0];
						notificationType = array[1];
						// Five or four parts set both mobileMessageId and relatedId. Three parts
						// set only mobileMessageId, and two leave it empty. Six or more parts
						// match no branch and leave both fields empty.
						if (array.length == 5) {
							mobileMessageId = array[2];
							relatedId = array[3];
							String entityId = array[4];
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
			// Arguments bind by position, not by name. notificationTypeId is sent as messageId,
			// notificationType as messageType, mobileMessageId becomes the callee's relatedId (the
			// value that is length-checked and routed on), and relatedId becomes entityName. With
			// A$$$B$$$C$$$D, the request carries A and B, routing uses C, and D matters only in
			// the AttendanceAppeal and fallback branches.
			markMessageReadAndOpen(context, notificationTypeId, notificationType, mobileMessageId, relatedId);

		} else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));
		} else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
			boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
			Log.w(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
		} else {
			Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}

	/**
	 * Posts the read flag to mobileApp/setIsReadById and opens a screen only from the success
	 * callback. Nothing opens until the server replies, and an error response or a failed request
	 * ends in a toast.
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
					// Only a response containing no '0' at all sets "1".
					if (response.indexOf("0") > -1)
						WiseApplication.setMessageTag(context, "0");
					else
						WiseApplication.setMessageTag(context, "1");
					// The 40-character check also keeps openRelatedPage's substring(0, 4) in
					// range. Any other length, including empty, shows a short toast instead.
					if (!"".equals(relatedId) && relatedId.length() == 40) {
						openRelatedPage(context, relatedId, entityName); // 打开相关页面
					} else {
						Toast.makeText(context, "未找到记录Id，无法查看", Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// After the base handler runs, a translated request-failure toast is shown and no
				// page is opened.
				super.onFailure(statusCode, headers, responseBody, error);
				ToastUtils.showToast(context,
						LanguageManager.translate("requestFailed"));
			}
		});
	}

	/**
	 * Chooses the target from the first four characters of relatedId, tested in order. The
	 * entityName test runs only when no known prefix matches, and anything else goes to
	 * GenericHomePageActivity with both values. The class given to the constructor is always
	 * replaced by a setClass call. Callers must pass at least four characters.
	 */
	private void openRelatedPage(Context context, String relatedId, String entityName) {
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

		// FLAG_ACTIVITY_NEW_TASK is needed because the application context is not an Activity;
		// without it, startActivity throws.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		context.getApplicationContext().startActivity(intent);
	}

	// 打印所有的 intent extra 数据
	private static String bundleToString(Bundle bundle) {
		// Builds one line per bundle key for the debug log. It assumes a non-null bundle.
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			// NOTIFICATION_ID and CONNECTION_CHANGE are stored as int and boolean, so they are
			// read with the matching getter. Every other key except EXTRA is printed through
			// getString.
			if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else if (key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else if (key.equals("cn.jpush.android.EXTRA")) {
				// An empty extra is logged and skipped. A non-empty one is parsed as JSON, and
				// each of its keys is appended as its own line with the outer key repeated.
				// Malformed JSON logs an error and adds nothing.
				if (bundle.getString("cn.jpush.android.EXTRA").isEmpty()) {
					Log.i(TAG, "This message has no Extra data");
					continue;
				}

				try {
					JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
					Iterator<String> it = json.keys();

					while (it.hasNext()) {
						String myKey = it.next().toString();
						sb.append("\nkey:" + key + ", value: [" + myKey + " - " + json.optString(myKey) + "]");
					}
				} catch (JSONException e) {
					Log.e(TAG, "Get message extra JSON error!");
				}

			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

}
