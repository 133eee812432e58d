package com.velnorel.android.activity;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;

import com.loopj.android.http.RequestParams;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;

import io.rong.imkit.RongIM;

import org.json.JSONException;
import org.json.JSONObject;

import com.velnorel.android.activity.pushchat.store.NotifyCache;
import com.velnorel.android.activity.pushchat.support.ChatSettings;
import com.velnorel.android.activity.rongcloud.RongCloudManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The application class of the manifest: the object behind WiseApplication.getInstance(), holding the
 * open activities (closed together on exit and logout) and the named preference stores.
 */
public class WiseApplicationImpl extends Application implements WiseApplication {

	private final List<Activity> activities = new ArrayList<Activity>();
	private Activity currentActivity;
	private Object locationCallback;
	private String searchText = "";
	private String lastMessageId;
	private boolean newNotifications;
	private NotifyCache notifyCache;
	private Map<String, Integer> notifyCountMap = new HashMap<String, Integer>();
	private Map<String, Integer> badgeCounts = new HashMap<String, Integer>();

	/** Settings of the location tracking service (log, push and map switches and their store). */
	public boolean logEnabled;
	public boolean pushEnabled;
	public boolean mapEnabled;
	public SharedPreferences trackPrefs;

	@Override
	public void onCreate() {
		super.onCreate();
		Session.start(this);
		RongIM.init(this);
		RongCloudManager.init(this);
		trackPrefs = getSharedPreferences("trackParam", MODE_PRIVATE);
		logEnabled = trackPrefs.getBoolean("logEnabled", false);
		pushEnabled = trackPrefs.getBoolean("pushEnabled", false);
		mapEnabled = trackPrefs.getBoolean("mapEnabled", false);
	}

	// ---- preference stores ----

	@Override
	public ChatSettings getPrivateCloudPrefs() { return new ChatSettings(this, "privateCloudUrlParam"); }

	@Override
	public ChatSettings getNewServerPrefs() { return new ChatSettings(this, "serverUrlParam"); }

	public ChatSettings getPushMsgPrefs() { return new ChatSettings(this, "pushMsgParam"); }
	public ChatSettings getPushSettings() { return new ChatSettings(this, "pushMsgParam"); }
	public ChatSettings getChatSettings() { return new ChatSettings(this, "pushMsgParam"); }
	public ChatSettings getUserPreferences() { return new ChatSettings(this, "pushMsgParam"); }
	public ChatSettings getUserInfo() { return new ChatSettings(this, "pushMsgParam"); }
	public ChatSettings getNotificationPrefs() { return new ChatSettings(this, "notificationParam"); }

	// ---- session ----

	/** Remembers the login account and the app version of this session. */
	public void setSessionKeys(String account, String versionName) {
		Session.setSessionKeys(account, versionName);
	}

	public void setLastSearchKey(String key) { Session.setLastSearchKey(key); }
	public void setCurrentUserName(String name) { Session.setUserName(name); }
	public String getCurrentUserName() { return WiseApplication.getCurrentUserName(); }
	public String getSessionKey() { return WiseApplication.getSessionKey(); }

	public void saveSearchText(String text) { searchText = text; }
	public String getSearchText() { return searchText; }
	public void setLastMessageId(String id) { lastMessageId = id; }
	public void setHasNewNotifications(boolean has) { newNotifications = has; }
	public boolean hasNewNotifications() { return newNotifications; }
	public void setLocationCallback(Object callback) { locationCallback = callback; }
	public Object getLocationCallback() { return locationCallback; }

	// ---- notifications ----

	@Override
	public Map<String, Integer> getNotifyCountMap() { return notifyCountMap; }

	@Override
	public void setNotifyCountMap(Map<String, Integer> counts) { notifyCountMap = counts; }

	@Override
	public synchronized NotifyCache getNotifyCache() {
		if (notifyCache == null) {
			notifyCache = new NotifyCache(this);
		}
		return notifyCache;
	}

	/** The unread counts for the side menu. */
	public Map<String, Integer> getNotificationCounts() { return notifyCountMap; }

	@Override
	public Map<String, Integer> getBadgeCounts() { return badgeCounts; }

	@Override
	public void setBadgeCounts(Map<String, Integer> counts) { badgeCounts = counts; }

	@Override
	public NotificationManager getNotificationManager() {
		return (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	/**
	 * Sends the last read value of each notification type (kept in the notification preferences) to the
	 * server and keeps the unread counts it answers (a JSON object, type to count).
	 */
	@Override
	public void refreshNotifications() {
		ChatSettings prefs = getNotificationPrefs();
		JSONObject types = new JSONObject();
		try {
			for (String type : NOTIFICATION_TYPES) {
				types.put(type, prefs.getString(type));
			}
		} catch (JSONException e) {
			return;
		}
		RequestParams params = new RequestParams();
		params.put("messageTypesMap", types.toString());
		HttpUtils.post("mobileApp/getMTPushNotifications", params, new WiseResponseHandler() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject counts = new JSONObject(response);
					Map<String, Integer> map = new HashMap<String, Integer>();
					Iterator<String> keys = counts.keys();
					while (keys.hasNext()) {
						String key = keys.next();
						map.put(key, counts.optInt(key));
					}
					notifyCountMap = map;
					newNotifications = true;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private static final String[] NOTIFICATION_TYPES = { "at_me_activity", "at_me_approval", "at_me_comment",
			"like_me", "comment", "new_task", "approval", "approval_update", "customized_reminder",
			"assign_reminder", "share_reminder", "todo_event_reminder" };

	// ---- activities ----

	@Override
	public void addActivity(Activity activity) {
		if (activity != null && !activities.contains(activity)) {
			activities.add(activity);
		}
	}

	@Override
	public void removeActivity(Activity activity) { activities.remove(activity); }

	@Override
	public void setCurrentActivity(Activity activity) { currentActivity = activity; }

	@Override
	public Activity getCurrentActivity() { return currentActivity; }

	/** Closes every open activity of the app. */
	public void exitApp() {
		for (Activity activity : new ArrayList<Activity>(activities)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
	}

	/** The session ended on the server: closes the screens and opens the login screen with the message. */
	public void logout(String message) {
		WiseApplication.setLoggedIn(false);
		exitApp();
		Intent intent = new Intent();
		intent.setClassName(this, "com.velnorel.android.activity.addressbook.MyLoginActivity");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.putExtra("isLogoff", true);
		intent.putExtra("message", message);
		startActivity(intent);
	}
}
