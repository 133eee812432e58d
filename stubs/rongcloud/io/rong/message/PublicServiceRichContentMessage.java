// Stand-in for the RongCloud IM SDK (io.rong.*), which no public repository serves. The chat service is a server
// that can't be had: this SDK runs in the app's process, keeps conversations and messages in memory, hands what the
// app sends to LocalChatServer and gives the app's listeners what a test delivers through it.
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;

import io.rong.imlib.MessageTag;

@MessageTag(value = "RC:PSImgTxtMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class PublicServiceRichContentMessage extends JsonMessageContent {
	public PublicServiceRichContentMessage() {
	}

	public PublicServiceRichContentMessage(byte[] data) {
		super(data);
	}

	public static final Creator<PublicServiceRichContentMessage> CREATOR = new Creator<PublicServiceRichContentMessage>() {
		@Override
		public PublicServiceRichContentMessage createFromParcel(Parcel source) {
			return new PublicServiceRichContentMessage(source.createByteArray());
		}

		@Override
		public PublicServiceRichContentMessage[] newArray(int size) {
			return new PublicServiceRichContentMessage[size];
		}
	};
}
