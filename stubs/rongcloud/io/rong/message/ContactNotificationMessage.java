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
