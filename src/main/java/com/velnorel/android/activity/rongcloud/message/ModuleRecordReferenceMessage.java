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
 * A reference to a CRM record (entity id, entity name, its label) sent into a chat with a line of text; the
 * extra repeats the record as JSON, which opening the message reads.
 */
@MessageTag(value = "GTH:ModuleRecordRefMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class ModuleRecordReferenceMessage extends MessageContent implements Parcelable {
	private String mEntityId;
	private String mEntityName;
	private String mEntityLabel;
	private String mContent;
	private String extra = "";

	public static final Creator<ModuleRecordReferenceMessage> CREATOR = new Creator<ModuleRecordReferenceMessage>() {

		@Override
		public ModuleRecordReferenceMessage createFromParcel(Parcel source) {
			return new ModuleRecordReferenceMessage(source);
		}

		@Override
		public ModuleRecordReferenceMessage[] newArray(int size) {
			return new ModuleRecordReferenceMessage[size];
		}
	};

	public ModuleRecordReferenceMessage() {
	}

	/**
	 * Reads the fields in the order writeToParcel writes them.
	 */
	protected ModuleRecordReferenceMessage(Parcel in) {
		mEntityId = ParcelUtils.readFromParcel(in);
		mEntityName = ParcelUtils.readFromParcel(in);
		mEntityLabel = ParcelUtils.readFromParcel(in);
		mContent = ParcelUtils.readFromParcel(in);
		extra = ParcelUtils.readFromParcel(in);
		setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
	}

	public ModuleRecordReferenceMessage(String entityId, String entityName, String entityLabel, String content) {
		this.mEntityId = entityId;
		this.mEntityName = entityName;
		this.mEntityLabel = entityLabel;
		this.mContent = content;
	}

	/**
	 * Decodes the JSON built by encode; missing keys become empty strings.
	 */
	public ModuleRecordReferenceMessage(byte[] data) {
		String jsonStr;
		try {
			jsonStr = new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			jsonStr = new String(data);
		}
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			this.setEntityId(jsonObject.optString("entityId"));
			this.setEntityName(jsonObject.optString("entityName"));
			this.setEntityLabel(jsonObject.optString("entityLabel"));
			this.setContent(jsonObject.optString("content"));
			this.setExtra(jsonObject.optString("extra"));
			if (jsonObject.has("user")) {
				this.setUserInfo(parseJsonToUserInfo(jsonObject.getJSONObject("user")));
			}
		} catch (JSONException e) {
			Log.e("JSONException", e.getMessage());
		}
	}

	public static ModuleRecordReferenceMessage obtain(String entityId, String entityName, String entityLabel, String content) {
		return new ModuleRecordReferenceMessage(entityId, entityName, entityLabel, content);
	}

	@Override
	public byte[] encode() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("entityId", this.getEntityId());
			jsonObj.put("entityName", this.getEntityName());
			jsonObj.put("entityLabel", this.getEntityLabel());
			jsonObj.put("content", this.getContent());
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
		ParcelUtils.writeToParcel(dest, this.mEntityId);
		ParcelUtils.writeToParcel(dest, this.mEntityName);
		ParcelUtils.writeToParcel(dest, this.mEntityLabel);
		ParcelUtils.writeToParcel(dest, this.mContent);
		ParcelUtils.writeToParcel(dest, this.extra);
		ParcelUtils.writeToParcel(dest, this.getUserInfo());
	}

	public String getEntityId() {
		return mEntityId;
	}

	public void setEntityId(String entityId) {
		this.mEntityId = entityId;
	}

	public String getEntityName() {
		return mEntityName;
	}

	public void setEntityName(String entityName) {
		this.mEntityName = entityName;
	}

	public String getEntityLabel() {
		return mEntityLabel;
	}

	public void setEntityLabel(String entityLabel) {
		this.mEntityLabel = entityLabel;
	}

	public String getContent() {
		return mContent;
	}

	public void setContent(String content) {
		this.mContent = content;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

}
