// Stand-in for the RongCloud IM SDK (io.rong.*), which no public repository serves. The chat service is a server
// that can't be had: this SDK runs in the app's process, keeps conversations and messages in memory, hands what the
// app sends to LocalChatServer and gives the app's listeners what a test delivers through it.
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;

import io.rong.imlib.MessageTag;

@MessageTag(value = "RC:VcMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class VoiceMessage extends JsonMessageContent {
	public VoiceMessage() {
	}

	public VoiceMessage(byte[] data) {
		super(data);
	}

	public Uri getUri() {
		String value = get("uri");
		return value == null ? null : Uri.parse(value);
	}

	public static final Creator<VoiceMessage> CREATOR = new Creator<VoiceMessage>() {
		@Override
		public VoiceMessage createFromParcel(Parcel source) {
			return new VoiceMessage(source.createByteArray());
		}

		@Override
		public VoiceMessage[] newArray(int size) {
			return new VoiceMessage[size];
		}
	};
}
