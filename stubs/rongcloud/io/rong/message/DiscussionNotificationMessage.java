// Stand-in for the RongCloud IM SDK (io.rong.*), which no public repository serves. The chat service is a server
// that can't be had: this SDK runs in the app's process, keeps conversations and messages in memory, hands what the
// app sends to LocalChatServer and gives the app's listeners what a test delivers through it.
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;

import io.rong.imlib.MessageTag;

@MessageTag(value = "RC:DizNtf", flag = MessageTag.ISPERSISTED)
public class DiscussionNotificationMessage extends JsonMessageContent {
	public DiscussionNotificationMessage() {
	}

	public DiscussionNotificationMessage(byte[] data) {
		super(data);
	}

	public String getOperator() {
		return get("operator");
	}

	public static final Creator<DiscussionNotificationMessage> CREATOR = new Creator<DiscussionNotificationMessage>() {
		@Override
		public DiscussionNotificationMessage createFromParcel(Parcel source) {
			return new DiscussionNotificationMessage(source.createByteArray());
		}

		@Override
		public DiscussionNotificationMessage[] newArray(int size) {
			return new DiscussionNotificationMessage[size];
		}
	};
}
