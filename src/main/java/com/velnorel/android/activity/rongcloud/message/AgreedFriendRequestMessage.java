package com.velnorel.android.activity.rongcloud.message;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells that the other user agreed to a friend request: who, and a line of text.
 */
@MessageTag(value = "GTH:AgreedFriendRequestMsg", flag = MessageTag.ISPERSISTED)
public class AgreedFriendRequestMessage extends MessageContent implements Parcelable {
	private String friendId;
	private String message;

	public static final Creator<AgreedFriendRequestMessage> CREATOR = new Creator<AgreedFriendRequestMessage>() {
		@Override
		public AgreedFriendRequestMessage createFromParcel(Parcel source) {
			AgreedFriendRequestMessage message = new AgreedFriendRequestMessage();
			message.friendId = ParcelUtils.readFromParcel(source);
			message.message = ParcelUtils.readFromParcel(source);
			return message;
		}

		@Override
		public AgreedFriendRequestMessage[] newArray(int size) {
			return new AgreedFriendRequestMessage[size];
		}
	};

	public AgreedFriendRequestMessage() {
	}

	public AgreedFriendRequestMessage(byte[] data) {
		try {
			JSONObject jsonObject = new JSONObject(new String(data, "UTF-8"));
			friendId = jsonObject.optString("friendId");
			message = jsonObject.optString("message");
		} catch (JSONException e) {
		} catch (UnsupportedEncodingException e) {
		}
	}

	@Override
	public byte[] encode() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.putOpt("friendId", friendId);
			jsonObj.putOpt("message", message);
			return jsonObj.toString().getBytes("UTF-8");
		} catch (JSONException e) {
			return new byte[0];
		} catch (UnsupportedEncodingException e) {
			return new byte[0];
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		ParcelUtils.writeToParcel(dest, friendId);
		ParcelUtils.writeToParcel(dest, message);
	}

	public String getFriendId() {
		return friendId;
	}

	public void setFriendId(String friendId) {
		this.friendId = friendId;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}
