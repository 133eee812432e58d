// Stand-in for the RongCloud IM SDK (io.rong.*), which no public repository serves. The chat service is a server
// that can't be had: this SDK runs in the app's process, keeps conversations and messages in memory, hands what the
// app sends to LocalChatServer and gives the app's listeners what a test delivers through it.
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;

import io.rong.imlib.MessageTag;

@MessageTag(value = "RC:FileMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class FileMessage extends JsonMessageContent {
	public FileMessage() {
	}

	public FileMessage(byte[] data) {
		super(data);
	}

	public String getName() {
		return get("name");
	}

	public void setName(String name) {
		put("name", name);
	}

	public long getSize() {
		return json.optLong("size");
	}

	public Uri getFileUrl() {
		String value = get("fileUrl");
		return value == null ? null : Uri.parse(value);
	}

	public void setLocalPath(Uri localPath) {
		put("localPath", localPath == null ? null : localPath.toString());
	}

	public static final Creator<FileMessage> CREATOR = new Creator<FileMessage>() {
		@Override
		public FileMessage createFromParcel(Parcel source) {
			return new FileMessage(source.createByteArray());
		}

		@Override
		public FileMessage[] newArray(int size) {
			return new FileMessage[size];
		}
	};
}
