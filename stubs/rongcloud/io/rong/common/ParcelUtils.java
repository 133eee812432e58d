// Stand-in for the RongCloud IM SDK (io.rong.*), which no public repository serves. The chat service is a server
// that can't be had: this SDK runs in the app's process, keeps conversations and messages in memory, hands what the
// app sends to LocalChatServer and gives the app's listeners what a test delivers through it.
// ParcelUtils: writes and reads message fields to a Parcel, a flag first so null survives the trip.
package io.rong.common;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelUtils {
	public static void writeToParcel(Parcel out, String value) {
		if (value == null) {
			out.writeInt(0);
		} else {
			out.writeInt(1);
			out.writeString(value);
		}
	}


	public static void writeToParcel(Parcel out, Parcelable value) {
		if (value == null) {
			out.writeInt(0);
		} else {
			out.writeInt(1);
			out.writeParcelable(value, 0);
		}
	}

	public static String readFromParcel(Parcel in) {
		return in.readInt() == 1 ? in.readString() : null;
	}


	public static <T extends Parcelable> T readFromParcel(Parcel in, Class<T> type) {
		if (in.readInt() != 1) {
			return null;
		}
		return in.readParcelable(type.getClassLoader());
	}
}
