// Stand-in for the RongCloud IM SDK (io.rong.*), which no public repository serves. The chat service is a server
// that can't be had: this SDK runs in the app's process, keeps conversations and messages in memory, hands what the
// app sends to LocalChatServer and gives the app's listeners what a test delivers through it.
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;

import io.rong.imlib.MessageTag;

@MessageTag(value = "RC:PSMultiImgTxtMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class PublicServiceMultiRichContentMessage extends JsonMessageContent {
	public PublicServiceMultiRichContentMessage() {
	}

	public PublicServiceMultiRichContentMessage(byte[] data) {
		super(data);
	}

	public static final Creator<PublicServiceMultiRichContentMessage> CREATOR = new Creator<PublicServiceMultiRichContentMessage>() {
		@Override
		public PublicServiceMultiRichContentMessage createFromParcel(Parcel source) {
			return new PublicServiceMultiRichContentMessage(source.createByteArray());
		}

		@Override
		public PublicServiceMultiRichContentMessage[] newArray(int size) {
			return new PublicServiceMultiRichContentMessage[size];
		}
	};
}
