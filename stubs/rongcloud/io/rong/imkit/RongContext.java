// Stand-in for the RongCloud IM SDK (io.rong.*), which no public repository serves. The chat service is a server
// that can't be had: this SDK runs in the app's process, keeps conversations and messages in memory, hands what the
// app sends to LocalChatServer and gives the app's listeners what a test delivers through it.
// RongContext: the kit's context (the application's), with the cache of user infos the kit shows.
package io.rong.imkit;

import android.content.Context;
import android.content.ContextWrapper;

import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

public class RongContext extends ContextWrapper {
	private static RongContext instance;
	private final Map<String, UserInfo> userInfoCache = new HashMap<String, UserInfo>();
	private RongIM.OnSelectMemberListener memberSelectListener;

	private RongContext(Context base) {
		super(base);
	}

	static synchronized void init(Context context) {
		if (instance == null) {
			instance = new RongContext(context.getApplicationContext() != null ? context.getApplicationContext() : context);
		}
	}

	public static RongContext getInstance() {
		return instance;
	}

	/** The cached user, else what the app's UserInfoProvider gives (kept when the app asked for caching). */
	public UserInfo getUserInfoFromCache(String userId) {
		if (userId == null) {
			return null;
		}
		synchronized (userInfoCache) {
			UserInfo info = userInfoCache.get(userId);
			if (info != null) {
				return info;
			}
		}
		RongIM.UserInfoProvider provider = RongIM.userInfoProvider;
		UserInfo info = provider == null ? null : provider.getUserInfo(userId);
		if (info != null && RongIM.cacheUserInfo) {
			putUserInfo(info);
		}
		return info;
	}

	void putUserInfo(UserInfo info) {
		synchronized (userInfoCache) {
			userInfoCache.put(info.getUserId(), info);
		}
	}

	public void setOnMemberSelectListener(RongIM.OnSelectMemberListener listener) {
		memberSelectListener = listener;
	}
}
