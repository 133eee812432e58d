// Stand-in for the RongCloud IM SDK (io.rong.*), which no public repository serves. The chat service is a server
// that can't be had: this SDK runs in the app's process, keeps conversations and messages in memory, hands what the
// app sends to LocalChatServer and gives the app's listeners what a test delivers through it.
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;

import io.rong.imlib.MessageTag;

@MessageTag(value = "RC:LBSMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class LocationMessage extends JsonMessageContent {
	public LocationMessage() {
	}

	public LocationMessage(byte[] data) {
		super(data);
	}

	public static LocationMessage obtain(double lat, double lng, String poi, Uri imgUri) {
		LocationMessage message = new LocationMessage();
		message.put("latitude", lat);
		message.put("longitude", lng);
		message.setPoi(poi);
		message.put("imgUri", imgUri == null ? null : imgUri.toString());
		return message;
	}

	public double getLat() {
		return json.optDouble("latitude");
	}

	public double getLng() {
		return json.optDouble("longitude");
	}

	public String getPoi() {
		return get("poi");
	}

	public void setPoi(String poi) {
		put("poi", poi);
	}

	public static final Creator<LocationMessage> CREATOR = new Creator<LocationMessage>() {
		@Override
		public LocationMessage createFromParcel(Parcel source) {
			return new LocationMessage(source.createByteArray());
		}

		@Override
		public LocationMessage[] newArray(int size) {
			return new LocationMessage[size];
		}
	};
}
