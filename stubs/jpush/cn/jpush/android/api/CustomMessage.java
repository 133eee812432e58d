// Stand-in for the JPush Android client (cn.jpush.android.*): a custom (not shown) message the push service delivered.
package cn.jpush.android.api;

public class CustomMessage {
	public String messageId;
	public String title;
	public String message;
	public String extra;

	@Override
	public String toString() {
		return "CustomMessage{messageId='" + messageId + "', title='" + title + "', message='" + message + "', extra='" + extra + "'}";
	}
}
