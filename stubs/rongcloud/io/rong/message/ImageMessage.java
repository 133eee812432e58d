// Stand-in for the RongCloud IM SDK (io.rong.*), which no public repository serves. The chat service is a server
// that can't be had: this SDK runs in the app's process, keeps conversations and messages in memory, hands what the
// app sends to LocalChatServer and gives the app's listeners what a test delivers through it.
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;

import io.rong.imlib.MessageTag;

@MessageTag(value = "RC:ImgMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class ImageMessage extends JsonMessageContent {
	public ImageMessage() {
	}

	public ImageMessage(byte[] data) {
		super(data);
	}

	public Uri getRemoteUri() {
		String value = get("remoteUri");
		return value == null ? null : Uri.parse(value);
	}

	public void setLocalUri(Uri localUri) {
		put("localUri", localUri == null ? null : localUri.toString());
	}

	public static final Creator<ImageMessage> CREATOR = new Creator<ImageMessage>() {
		@Override
		public ImageMessage createFromParcel(Parcel source) {
			return new ImageMessage(source.createByteArray());
		}

		@Override
		public ImageMessage[] newArray(int size) {
			return new ImageMessage[size];
		}
	};
}
