// Stand-in for the JPush Android client (cn.jpush.android.*): the result of a tag/alias/mobile-number operation.
package cn.jpush.android.api;

public class JPushMessage {
	public int sequence;
	public int errorCode;
	public String alias;
	public String mobileNumber;

	@Override
	public String toString() {
		return "JPushMessage{sequence=" + sequence + ", errorCode=" + errorCode + ", alias='" + alias + "'}";
	}
}
