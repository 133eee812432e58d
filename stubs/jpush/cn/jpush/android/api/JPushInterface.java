// Stand-in for the JPush Android client (cn.jpush.android.*), which no public repository serves.
// JPushInterface: the app's side of the push client. The real client keeps a connection to the push servers,
// which can't be had; this one runs in the app's process: it gives the device a registration id, keeps the
// notification builders the app sets, can be stopped, and shows what LocalPushServer hands it.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;

import java.util.UUID;

public class JPushInterface {
	static final String PREFS = "cn.jpush.android.standin";
	static final SparseArray<BasicPushNotificationBuilder> builders = new SparseArray<BasicPushNotificationBuilder>();
	static int resumed;

	/** The id the push service knows this install by; made once and kept in the app's preferences. */
	public static String getRegistrationID(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String id = prefs.getString("registrationId", null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
			prefs.edit().putString("registrationId", id).commit();
		}
		return id;
	}

	public static void stopPush(Context context) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("stopped", true).commit();
	}

	public static boolean isPushStopped(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("stopped", false);
	}

	/** Connected while push is not stopped: the in-process service is always reachable. */
	public static boolean getConnectionState(Context context) {
		return !isPushStopped(context);
	}

	public static void setPushNotificationBuilder(Integer builderId, BasicPushNotificationBuilder builder) {
		builders.put(builderId, builder);
	}

	static BasicPushNotificationBuilder getPushNotificationBuilder(int builderId) {
		return builders.get(builderId);
	}

	/** Activity statistics of the real client: counted only. */
	public static void onResume(Context context) {
		resumed++;
	}

	public static void onPause(Context context) {
		if (resumed > 0) {
			resumed--;
		}
	}
}
