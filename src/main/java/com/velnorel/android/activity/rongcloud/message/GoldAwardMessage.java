package com.velnorel.android.activity.rongcloud.message;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A gold award sent in a private chat: who gives it, the reason, and who receives it; the extra holds the
 * award's details as JSON. Sent as a Parcelable to RongGoldAwardInfomationActivity.
 */
@MessageTag(value = "GTH:GoldAwardMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class GoldAwardMessage extends MessageContent implements Parcelable {
	private String mRewardUserId;
	private String mRewardUserName;
	private String mGoldRewardReson;
	private String mReceiveUserId;
	private String mReceiveUserName;
	private String extra = "";

	public static final Creator<GoldAwardMessage> CREATOR = new Creator<GoldAwardMessage>() {

		@Override
		public GoldAwardMessage createFromParcel(Parcel source) {
			return new GoldAwardMessage(source);
		}

		@Override
		public GoldAwardMessage[] newArray(int size) {
			return new GoldAwardMessage[size];
		}
	};

	public GoldAwardMessage() {
	}

	/**
	 * Reads the fields in the order writeToParcel writes them.
	 */
	protected GoldAwardMessage(Parcel in) {
		mRewardUserId = ParcelUtils.readFromParcel(in);
		mRewardUserName = ParcelUtils.readFromParcel(in);
		mGoldRewardReson = ParcelUtils.readFromParcel(in);
		mReceiveUserId = ParcelUtils.readFromParcel(in);
		mReceiveUserName = ParcelUtils.readFromParcel(in);
		extra = ParcelUtils.readFromParcel(in);
		setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
	}

	public GoldAwardMessage(String rewardUserId, String rewardUserName, String goldRewardReson, String receiveUserId, String receiveUserName) {
		this.mRewardUserId = rewardUserId;
		this.mRewardUserName = rewardUserName;
		this.mGoldRewardReson = goldRewardReson;
		this.mReceiveUserId = receiveUserId;
		this.mReceiveUserName = receiveUserName;
	}

	/**
	 * Decodes the JSON built by encode; missing keys become empty strings.
	 */
	public GoldAwardMessage(byte[] data) {
		String jsonStr;
		try {
			jsonStr = new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			jsonStr = new String(data);
		}
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			this.setRewardUserId(jsonObject.optString("rewardUserId"));
			this.setRewardUserName(jsonObject.optString("rewardUserName"));
			this.setGoldRewardReson(jsonObject.optString("goldRewardReson"));
			this.setReceiveUserId(jsonObject.optString("receiveUserId"));
			this.setReceiveUserName(jsonObject.optString("receiveUserName"));
			this.setExtra(jsonObject.optString("extra"));
			if (jsonObject.has("user")) {
				this.setUserInfo(parseJsonToUserInfo(jsonObject.getJSONObject("user")));
			}
		} catch (JSONException e) {
			Log.e("JSONException", e.getMessage());
		}
	}

	public static GoldAwardMessage obtain(String rewardUserId, String rewardUserName, String goldRewardReson, String receiveUserId, String receiveUserName) {
		return new GoldAwardMessage(rewardUserId, rewardUserName, goldRewardReson, receiveUserId, receiveUserName);
	}

	@Override
	public byte[] encode() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("rewardUserId", this.getRewardUserId());
			jsonObj.put("rewardUserName", this.getRewardUserName());
			jsonObj.put("goldRewardReson", this.getGoldRewardReson());
			jsonObj.put("receiveUserId", this.getReceiveUserId());
			jsonObj.put("receiveUserName", this.getReceiveUserName());
			jsonObj.put("extra", this.getExtra());
			if (this.getJSONUserInfo() != null) {
				jsonObj.putOpt("user", this.getJSONUserInfo());
			}
		} catch (JSONException e) {
			Log.e("JSONException", e.getMessage());
		}
		try {
			return jsonObj.toString().getBytes("UTF-8");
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
		ParcelUtils.writeToParcel(dest, this.mRewardUserId);
		ParcelUtils.writeToParcel(dest, this.mRewardUserName);
		ParcelUtils.writeToParcel(dest, this.mGoldRewardReson);
		ParcelUtils.writeToParcel(dest, this.mReceiveUserId);
		ParcelUtils.writeToParcel(dest, this.mReceiveUserName);
		ParcelUtils.writeToParcel(dest, this.extra);
		ParcelUtils.writeToParcel(dest, this.getUserInfo());
	}

	public String getRewardUserId() {
		return mRewardUserId;
	}

	public void setRewardUserId(String rewardUserId) {
		this.mRewardUserId = rewardUserId;
	}

	public String getRewardUserName() {
		return mRewardUserName;
	}

	public void setRewardUserName(String rewardUserName) {
		this.mRewardUserName = rewardUserName;
	}

	public String getGoldRewardReson() {
		return mGoldRewardReson;
	}

	public void setGoldRewardReson(String goldRewardReson) {
		this.mGoldRewardReson = goldRewardReson;
	}

	public String getReceiveUserId() {
		return mReceiveUserId;
	}

	public void setReceiveUserId(String receiveUserId) {
		this.mReceiveUserId = receiveUserId;
	}

	public String getReceiveUserName() {
		return mReceiveUserName;
	}

	public void setReceiveUserName(String receiveUserName) {
		this.mReceiveUserName = receiveUserName;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

}
