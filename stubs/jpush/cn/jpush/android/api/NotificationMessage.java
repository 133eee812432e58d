// Stand-in for the JPush Android client (cn.jpush.android.*): a notification the push service delivered.
package cn.jpush.android.api;

public class NotificationMessage {
	public int notificationId;
	public String msgId;
	public String notificationTitle;
	public String notificationContent;
	public String notificationExtras;

	@Override
	public String toString() {
		return "NotificationMessage{notificationId=" + notificationId + ", msgId='" + msgId + "', title='"
				+ notificationTitle + "', content='" + notificationContent + "', extras='" + notificationExtras + "'}";
	}
}
