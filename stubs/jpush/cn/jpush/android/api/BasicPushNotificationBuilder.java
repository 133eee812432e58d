// Stand-in for the JPush Android client (cn.jpush.android.*), which no public repository serves.
// BasicPushNotificationBuilder: the look of the notifications the push client shows (icon, flags, sound/vibration).
package cn.jpush.android.api;

import android.content.Context;

public class BasicPushNotificationBuilder {
	public int statusBarDrawable;
	public int notificationFlags;
	public int notificationDefaults;
	final Context context;

	public BasicPushNotificationBuilder(Context context) {
		this.context = context;
	}
}
