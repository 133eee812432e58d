// Stand-in for the RongCloud IM SDK (io.rong.*), which no public repository serves. The chat service is a server
// that can't be had: this SDK runs in the app's process, keeps conversations and messages in memory, hands what the
// app sends to LocalChatServer and gives the app's listeners what a test delivers through it.
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;

import io.rong.imlib.MessageTag;

@MessageTag(value = "RC:TxtMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class TextMessage extends JsonMessageContent {
	public TextMessage() {
	}

	public TextMessage(byte[] data) {
		super(data);
	}

	public static TextMessage obtain(String content) {
		TextMessage message = new TextMessage();
		message.setContent(content);
		return message;
	}

	public String getContent() {
		return get("content");
	}

	public void setContent(String content) {
		put("content", content);
	}

	public String getExtra() {
		return get("extra");
	}

	public void setExtra(String extra) {
		put("extra", extra);
	}

	public static final Creator<TextMessage> CREATOR = new Creator<TextMessage>() {
		@Override
		public TextMessage createFromParcel(Parcel source) {
			return new TextMessage(source.createByteArray());
		}

		@Override
		public TextMessage[] newArray(int size) {
			return new TextMessage[size];
		}
	};
}
