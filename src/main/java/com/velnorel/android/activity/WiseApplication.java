package com.velnorel.android.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.velnorel.android.activity.pushchat.store.NotifyCache;
import com.velnorel.android.activity.pushchat.support.ChatSettings;
import com.velnorel.android.model.MobileNavMenu;
import com.velnorel.android.model.MobilePanelMenu;
import com.velnorel.android.model.generic.MultiLanguageBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The application as the screens see it: the session of the logged-in user (filled by the login screens
 * from the server's login answer), the server address the HTTP layer talks to, and the application object
 * (getInstance(), a WiseApplicationImpl) with the open activities and the named preference stores.
 *
 * It is an interface with the application class WiseApplicationImpl behind it because the screens call
 * the static WiseApplication.getUserId() (a String), which a subclass of Context cannot declare beside the
 * framework's own int getUserId().
 */
public interface WiseApplication {

	/** Address used when no server address has been set on the private cloud address screen. */
	String DEFAULT_SERVER_URL = "http://vip.demo.example";

	static WiseApplicationImpl getInstance() {
		return Session.instance;
	}

	// ---- what the screens reach through a WiseApplication variable ----

	void addActivity(Activity activity);

	void removeActivity(Activity activity);

	void setCurrentActivity(Activity activity);

	Activity getCurrentActivity();

	ChatSettings getPrivateCloudPrefs();

	ChatSettings getNewServerPrefs();

	SharedPreferences getSharedPreferences(String name, int mode);

	Object getSystemService(String name);

	Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter);

	void unregisterReceiver(BroadcastReceiver receiver);

	/** Unread counts of the notification types (at_me_comment, comment, like_me, ...). */
	Map<String, Integer> getNotifyCountMap();

	void setNotifyCountMap(Map<String, Integer> counts);

	/** The counts shown as badges on the menus. */
	Map<String, Integer> getBadgeCounts();

	void setBadgeCounts(Map<String, Integer> counts);

	NotificationManager getNotificationManager();

	/** Asks the server for the unread counts again; getNotifyCountMap() then holds them. */
	void refreshNotifications();

	/** The store of the notifications received (read state and ids by type). */
	NotifyCache getNotifyCache();

	// ---- server address ----

	/** The server address: the one set on the private cloud address screen, else the default. */
	static String getBaseUrl() {
		if (Session.instance != null) {
			String saved = Session.instance.getPrivateCloudPrefs().getPrivateCloudUrl();
			if (!TextUtils.isEmpty(saved)) {
				return Session.trimSlash(saved);
			}
		}
		return DEFAULT_SERVER_URL;
	}

	/** The address requests go to: a login redirect (distUrl), else a stored address, else the base URL. */
	static String getServerUrl() {
		if (Session.privateCloud && Session.instance != null) {
			String dist = Session.instance.getNewServerPrefs().getString("server_url");
			if (!TextUtils.isEmpty(dist)) {
				return Session.trimSlash(dist);
			}
		}
		if (!TextUtils.isEmpty(Session.apiUrl)) {
			return Session.trimSlash(Session.apiUrl);
		}
		return getBaseUrl();
	}

	static String resolveServerUrl() { return getServerUrl(); }
	static String getServerAddress() { return getServerUrl(); }
	static String getWebApiUrl() { return getServerUrl(); }
	static String getFileServerUrl() { return getServerUrl(); }
	static void setApiUrl(String url) { Session.apiUrl = url; }
	static void setPrivateCloud(boolean isPrivateCloud) { Session.privateCloud = isPrivateCloud; }

	// ---- session ----

	static void setUserInfo(String userId, String userName, String businessUnitName, String organizationId,
			String imgBucketDomain, String myAvatarUrl, String roleId, String mobileToken) {
		Session.userId = userId;
		Session.userName = userName;
		Session.businessUnitName = businessUnitName;
		Session.organizationId = organizationId;
		Session.imgBucketDomain = imgBucketDomain;
		Session.myAvatarUrl = myAvatarUrl;
		Session.userRoleId = roleId;
		Session.mobileToken = mobileToken;
	}

	static void saveLoginInfo(String userId, String userName, String businessUnitName, String organizationId,
			String imgBucketDomain, String myAvatarUrl, String roleId, String mobileToken) {
		setUserInfo(userId, userName, businessUnitName, organizationId, imgBucketDomain, myAvatarUrl, roleId,
				mobileToken);
	}

	static String getUserId() { return Session.userId; }
	static String getCurrentUserId() { return Session.userId; }
	static String getRoleId() { return Session.userRoleId; }
	static String getPushAlias() { return Session.userId; }
	static String getUserName() { return Session.userName; }
	static String getCurrentUserName() { return Session.userName; }
	static String getAccountName() { return Session.userName; }
	static String getBusinessUnitName() { return Session.businessUnitName; }
	static String getCompanyName() { return Session.businessUnitName; }
	/** The organization key of the current user (file paths and privileges are keyed by it). */
	static String getOrganizationId() { return Session.organizationId; }
	/** The domain of the file bucket (images and attachments). */
	static String getImgBucketDomain() { return Session.imgBucketDomain; }
	static String getMyAvatarUrl() { return Session.myAvatarUrl; }
	static String getAvatarUrl() { return Session.myAvatarUrl; }
	static String getUserAvatar() { return Session.myAvatarUrl; }
	static String getUserPortrait() { return Session.myAvatarUrl; }
	static void setMyAvatarUrl(String avatarUrl) { Session.myAvatarUrl = avatarUrl; }
	static String getUserRoleId() { return Session.userRoleId; }
	static String getMobileToken() { return Session.mobileToken; }
	static String getUserAccount() { return Session.userAccount; }
	static String getSessionKey() { return Session.sessionKey; }
	static String getSessionSecret() { return Session.sessionSecret; }
	/** The push id set before an automatic login. */
	static void setPushId(String pushId) { Session.pushId = pushId; }
	static String getLastSearchKey() { return Session.lastSearchKey; }

	static void setLoggedIn(boolean isLoggedIn) { Session.loggedIn = isLoggedIn; }
	static boolean isLoggedIn() { return Session.loggedIn; }

	/** Team edition: the build has no team edition, so this is false. */
	static boolean isTeamEdition(Context context) { return false; }

	static void setOfflineMode(boolean isOffline, String url) {
		Session.offlineMode = isOffline;
		Session.offlineUrl = url;
	}

	static boolean isOfflineMode() { return Session.offlineMode; }
	static void setDebugMode(boolean isDebug) { Session.debugMode = isDebug; }
	static boolean isDebugMode() { return Session.debugMode; }
	static void setUseNewLayout(boolean use) { Session.useNewLayout = use; }
	static boolean isUseNewLayout() { return Session.useNewLayout; }
	static void setSdkReady(boolean ready) { Session.sdkReady = ready; }
	static boolean isTmSignInEnabled() { return Session.sdkReady; }
	static void setDataDrillingEnabled(boolean enabled) { Session.openDataDrilling = enabled; }
	static void setOpenDataDrilling(boolean open) { Session.openDataDrilling = open; }
	static boolean isOpenDataDrilling() { return Session.openDataDrilling; }
	static boolean isPenetrateEnabled() { return Session.openDataDrilling; }

	/** Menus of the server's login answer decide which features are on. */
	static boolean isNavMenuEnabled() { return Session.navMenus != null && !Session.navMenus.isEmpty(); }
	static boolean isBusinessInfoEnabled() { return Session.hasMenu("BusinessInfo"); }
	static boolean isOtherMapEnabled() { return Session.hasMenu("OtherMap"); }
	static boolean isAppCallEnabled() { return Session.hasMenu("AppCall"); }

	static void setLanguageChanged(boolean changed) { Session.languageChanged = changed; }
	static void setLanguageList(List<MultiLanguageBean> list) { Session.languageList = list; }
	static List<MultiLanguageBean> getLanguageList() { return Session.languageList; }
	static Map<String, String> getStringResources() { return Session.stringResources; }
	static void setStringResources(Map<String, String> resources) { Session.stringResources = resources; }

	static void setNavMenus(List<MobileNavMenu> menus) { Session.navMenus = menus; }
	static List<MobileNavMenu> getNavMenus() { return Session.navMenus; }
	static void setSideNavMenus(List<MobileNavMenu> menus) { Session.sideNavMenus = menus; }
	static List<MobileNavMenu> getMobileNavMenus() { return Session.sideNavMenus; }
	static void setPanelMenus(List<MobilePanelMenu> menus) { Session.panelMenus = menus; }
	static List<MobilePanelMenu> getPanelMenus() { return Session.panelMenus; }
	static void setMobilePanelMenu(List menus) { Session.panelMenus = menus; }
	static List getMobilePanelMenu() { return Session.panelMenus; }
	static void setMenuList(List list) { Session.menuList = list; }
	static List getMenuList() { return Session.menuList; }
	static void setGenericMenuList(List list) { Session.genericMenuList = list; }
	static List getGenericMenuList() { return Session.genericMenuList; }
	static void setCrmList(List list) { Session.crmList = list; }
	static List getCrmList() { return Session.crmList; }

	static void setGoldValue(String value) { Session.goldValue = value; }
	static String getGoldValue() { return Session.goldValue; }

	/** The duplicate check answer handed to the duplicates screen. */
	static void setRepeatCheckResult(String result) { Session.repeatCheckResult = result; }
	static String getRepeatCheckResult() { return Session.repeatCheckResult; }

	static void setSelectedTeamId(String id) { Session.selectedTeamId = id; }
	static void setSelectedTeamName(String name) { Session.selectedTeamName = name; }

	static void setPublicInfo(Map<String, String> info) { Session.publicInfo = info; }

	/** Public settings kept by the app (home background and alike), read back on auto login. */
	static Map<String, String> loadPublicInfo(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("publicInfo", Context.MODE_PRIVATE);
		Map<String, String> info = new HashMap<String, String>();
		for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
			info.put(entry.getKey(), String.valueOf(entry.getValue()));
		}
		return info;
	}

	static String getBackgroundParam() {
		return Session.publicInfo == null ? null : Session.publicInfo.get("backgroundParam");
	}

	static void setAppInfo(String versionCode, String versionName, String latestCode, String latestName,
			String downloadUrl, String updateMessage) {
		Session.currentVersion = versionCode;
		Session.latestVersion = TextUtils.isEmpty(latestCode) ? versionCode : latestCode;
		Session.latestVersionName = TextUtils.isEmpty(latestName) ? versionName : latestName;
		Session.downloadUrl = downloadUrl;
		Session.updateMessage = updateMessage;
	}

	static String getCurrentVersion() { return Session.currentVersion; }
	static String getLatestVersion() { return Session.latestVersion; }
	static String getLatestVersionName() { return Session.latestVersionName; }
	static String getDownloadUrl() { return Session.downloadUrl; }
	static String getUpdateMessage() { return Session.updateMessage; }

	// ---- message counters kept in preferences ----

	static void setMessageTag(Context context, String tag) {
		Session.messagePrefs(context).edit().putString("messageTag", tag).commit();
	}

	static String getMessageTag() {
		return Session.instance == null ? "0" : Session.messagePrefs(Session.instance).getString("messageTag", "0");
	}

	static void setNewMessageFlag(Context context, String flag) {
		Session.messagePrefs(context).edit().putString("newMessageFlag", flag).commit();
	}

	static String getNewMessageFlag() {
		return Session.instance == null ? "0"
				: Session.messagePrefs(Session.instance).getString("newMessageFlag", "0");
	}

	static void setMessageCount(Context context, int count) {
		Session.messagePrefs(context).edit().putInt("messageCount", count).commit();
	}

	static int getMessageCount() {
		return Session.instance == null ? 0 : Session.messagePrefs(Session.instance).getInt("messageCount", 0);
	}

	/** The state of the running app: the session of the logged-in user and the application object. */
	final class Session {
		private static WiseApplicationImpl instance;
		private static String userId;
		private static String userName;
		private static String businessUnitName;
		private static String organizationId;
		private static String imgBucketDomain;
		private static String myAvatarUrl;
		private static String userRoleId;
		private static String mobileToken;
		private static String userAccount;
		private static String sessionKey;
		private static String sessionSecret;
		private static String lastSearchKey = "";
		private static String pushId;
		private static String apiUrl;
		private static boolean privateCloud;
		private static boolean loggedIn;
		private static boolean offlineMode;
		private static String offlineUrl;
		private static boolean debugMode;
		private static boolean useNewLayout;
		private static boolean sdkReady;
		private static boolean openDataDrilling;
		private static boolean languageChanged;
		private static String goldValue;
		private static String repeatCheckResult;
		private static String selectedTeamId;
		private static String selectedTeamName;
		private static Map<String, String> publicInfo;
		private static Map<String, String> stringResources;
		private static List<MultiLanguageBean> languageList;
		private static List<MobileNavMenu> navMenus = new ArrayList<MobileNavMenu>();
		private static List<MobileNavMenu> sideNavMenus = new ArrayList<MobileNavMenu>();
		private static List<MobilePanelMenu> panelMenus = new ArrayList<MobilePanelMenu>();
		private static List menuList;
		private static List genericMenuList;
		private static List crmList;
		private static String currentVersion = "0";
		private static String latestVersion = "0";
		private static String latestVersionName = "";
		private static String downloadUrl = "";
		private static String updateMessage = "";

		private Session() {
		}

		static void start(WiseApplicationImpl application) {
			instance = application;
		}

		/** Remembers the login account and the app version of this session. */
		static void setSessionKeys(String account, String versionName) {
			userAccount = account;
			sessionKey = account;
			sessionSecret = versionName;
		}

		static void setLastSearchKey(String key) {
			lastSearchKey = key;
		}

		static void setUserName(String name) {
			userName = name;
		}

		private static String trimSlash(String url) {
			return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
		}

		private static SharedPreferences messagePrefs(Context context) {
			return context.getSharedPreferences("messageState", Context.MODE_PRIVATE);
		}

		private static boolean hasMenu(String name) {
			for (List<MobileNavMenu> menus : Arrays.asList(navMenus, sideNavMenus)) {
				if (menus == null) {
					continue;
				}
				for (MobileNavMenu menu : menus) {
					if (name.equals(menu.getMenuName())) {
						return true;
					}
				}
			}
			return false;
		}
	}
}
