// Stand-in for the RongCloud IM SDK (io.rong.*), which no public repository serves. The chat service is a server
// that can't be had: this SDK runs in the app's process, keeps conversations and messages in memory, hands what the
// app sends to LocalChatServer and gives the app's listeners what a test delivers through it.
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;

import io.rong.imlib.MessageTag;

@MessageTag(value = "RC:ImgTextMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class RichContentMessage extends JsonMessageContent {
	public RichContentMessage() {
	}

	public RichContentMessage(byte[] data) {
		super(data);
	}

	public String getContent() {
		return get("content");
	}

	public String getExtra() {
		return get("extra");
	}

	public static final Creator<RichContentMessage> CREATOR = new Creator<RichContentMessage>() {
		@Override
		public RichContentMessage createFromParcel(Parcel source) {
			return new RichContentMessage(source.createByteArray());
		}

		@Override
		public RichContentMessage[] newArray(int size) {
			return new RichContentMessage[size];
		}
	};
}
