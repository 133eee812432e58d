// Stand-in for the RongCloud IM SDK (io.rong.*), which no public repository serves. The chat service is a server
// that can't be had: this SDK runs in the app's process, keeps conversations and messages in memory, hands what the
// app sends to LocalChatServer and gives the app's listeners what a test delivers through it.
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;

import io.rong.imlib.MessageTag;

@MessageTag(value = "RC:ContactNtf", flag = MessageTag.ISPERSISTED)
public class ContactNotificationMessage extends JsonMessageContent {
	public ContactNotificationMessage() {
	}

	public ContactNotificationMessage(byte[] data) {
		super(data);
	}

	public String getOperation() {
		return get("operation");
	}

	public void setOperation(String operation) {
		put("operation", operation);
	}

	public String getSourceUserId() {
		return get("sourceUserId");
	}

	public void setSourceUserId(String sourceUserId) {
		put("sourceUserId", sourceUserId);
	}

	public String getTargetUserId() {
		return get("targetUserId");
	}

	public void setTargetUserId(String targetUserId) {
		put("targetUserId", targetUserId);
	}

	public String getMessage() {
		return get("message");
	}

	public void setMessage(String message) {
		put("message", message);
	}

	public String getExtra() {
		return get("extra");
	}

	public void setExtra(String extra) {
		put("extra", extra);
	}

	public static final Creator<ContactNotificationMessage> CREATOR = new Creator<ContactNotificationMessage>() {
		@Override
		public ContactNotificationMessage createFromParcel(Parcel source) {
			return new ContactNotificationMessage(source.createByteArray());
		}

		@Override
		public ContactNotificationMessage[] newArray(int size) {
			return new ContactNotificationMessage[size];
		}
	};
}
