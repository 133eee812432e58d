package com.velnorel.android.activity.rongcloud.message.file;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A file stored by the chat service: its thumbnail and remote address.
 */
@MessageTag(value = "GTH:RongFileMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class RongFileMessage extends MessageContent implements Parcelable {
	private String thumUri;
	private String remoteUri;

	public static final Creator<RongFileMessage> CREATOR = new Creator<RongFileMessage>() {
		@Override
		public RongFileMessage createFromParcel(Parcel source) {
			RongFileMessage message = new RongFileMessage();
			message.thumUri = ParcelUtils.readFromParcel(source);
			message.remoteUri = ParcelUtils.readFromParcel(source);
			return message;
		}

		@Override
		public RongFileMessage[] newArray(int size) {
			return new RongFileMessage[size];
		}
	};

	public RongFileMessage() {
	}

	public RongFileMessage(byte[] data) {
		try {
			JSONObject jsonObject = new JSONObject(new String(data, "UTF-8"));
			thumUri = jsonObject.optString("thumUri");
			remoteUri = jsonObject.optString("remoteUri");
		} catch (JSONException e) {
		} catch (UnsupportedEncodingException e) {
		}
	}

	@Override
	public byte[] encode() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.putOpt("thumUri", thumUri);
			jsonObj.putOpt("remoteUri", remoteUri);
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
		ParcelUtils.writeToParcel(dest, thumUri);
		ParcelUtils.writeToParcel(dest, remoteUri);
	}

	public String getThumUri() {
		return thumUri;
	}

	public void setThumUri(String thumUri) {
		this.thumUri = thumUri;
	}

	public String getRemoteUri() {
		return remoteUri;
	}

	public void setRemoteUri(String remoteUri) {
		this.remoteUri = remoteUri;
	}

}
