/*
 * Defines a custom chat message tagged "GTH:WorkReportMsg" that carries an entity id, a system
 * type, text content and an extra string, with no approval flag. encode writes these fields and
 * any user info as UTF-8 JSON, and the byte-array constructor parses that JSON back. writeToParcel
 * and the Parcel constructor, reached through CREATOR, move the same fields within the app in a
 * fixed order. Emoji codes in content, written like [/u1F600], are turned into real characters
 * only when encoding.
 */
package com.velnorel.android.activity.rongcloud.message;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stored and counted toward unread totals, like the task-and-approval message.
 */
@MessageTag(value = "GTH:WorkReportMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class WorkReportMessage extends MessageContent implements Parcelable {
	private String mSystemType;
	private String mEntityId;
	private String mContent;
	/**
	 * Starts as an empty string, so a message built through obtain encodes "extra" as "".
	 */
	private String extra = "";

	public static final Creator<WorkReportMessage> CREATOR = new Creator<WorkReportMessage>() {

		@Override
		public WorkReportMessage createFromParcel(Parcel source) {
			return new WorkReportMessage(source);
		}

		@Override
		public WorkReportMessage[] newArray(int size) {
			return new WorkReportMessage[size];
		}
	};

	public WorkReportMessage() {
	}

	/**
	 * The read order must mirror writeToParcel: entity id, system type, content, extra and then
	 * user info.
	 */
	protected WorkReportMessage(Parcel in) {
		mEntityId = ParcelUtils.readFromParcel(in);
		mSystemType = ParcelUtils.readFromParcel(in);
		mContent = ParcelUtils.readFromParcel(in);
		extra = ParcelUtils.readFromParcel(in);
		setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
	}

	public WorkReportMessage(String mEntityId, String mSystemType,
			String mContent) {
		this.mEntityId = mEntityId;
		this.mSystemType = mSystemType;
		this.mContent = mContent;

	}

	/**
	 * Decodes the payload from encode; absent keys become empty strings through optString, and a
	 * JSON parse error is logged and leaves the fields at their defaults.
	 */
	public WorkReportMessage(byte[] data) {
		String jsonStr = new String(data);

		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			this.setEntityId(jsonObject.optString("entityId"));
			this.setSystemType(jsonObject.optString("systemType"));
			this.setContent(jsonObject.optString("content"));
			this.setExtra(jsonObject.optString("extra"));

			// User info is optional and set only when the "user" key exists.
			if (jsonObject.has("user")) {
				JSONObject user = jsonObject.getJSONObject("user");
				this.setUserInfo(parseJsonToUserInfo(user));
			}

		} catch (JSONException e) {
			Log.e("JSONException", e.getMessage());
		}

	}

	/**
	 * Builds a message with extra still empty and no user info.
	 */
	public static WorkReportMessage obtain(String entityId, String systemType,
			String content) {
		return new WorkReportMessage(entityId, systemType, content);
	}

	public static WorkReportMessage obtain() {
		return new WorkReportMessage();
	}

	@Override
	public byte[] encode() {
		JSONObject jsonObj = new JSONObject();

		try {
			jsonObj.put("entityId", this.getEntityId());
			// Content is the only field transformed; the others are written as they are held.
			jsonObj.put("content", getExpression(this.getContent()));
			jsonObj.put("systemType", this.getSystemType());
			jsonObj.put("extra", this.getExtra());
			if (this.getJSONUserInfo() != null) {
				jsonObj.putOpt("user", this.getJSONUserInfo());
			}

		} catch (JSONException e) {
			Log.e("JSONException", e.getMessage());
		}

		try {
			// Encodes as UTF-8; the empty array below is returned only if that charset is reported
			// unsupported.
			return jsonObj.toString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return new byte[0];
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order must stay identical to the Parcel constructor's reads.
		ParcelUtils.writeToParcel(dest, this.mEntityId);
		ParcelUtils.writeToParcel(dest, this.mSystemType);
		ParcelUtils.writeToParcel(dest, this.mContent);
		ParcelUtils.writeToParcel(dest, this.extra);
		ParcelUtils.writeToParcel(dest, this.getUserInfo());
	}
	
	/**
	 * Scans content for [/u<hex>] tokens and replaces each one with its character, copying
	 * surrounding text unchanged; for example, "ok [/u41]" becomes "ok A". A code that cannot
	 * become a character leaves its token as written.
	 */
	private String getExpression(String content){
		Pattern pattern = Pattern.compile("\\[/u([0-9A-Fa-f]+)\\]"); // emoji codes such as [/u1F600]
		  Matcher matcher = pattern.matcher(content);
		  StringBuffer sb = new StringBuffer();
		  while(matcher.find()) {
		    String replacement;
		    try {
		      replacement = toExpressionChar(matcher.group(1));
		    } catch (IllegalArgumentException e) {
		      replacement = matcher.group(0);
		    }
		    matcher.appendReplacement(sb, Matcher.quoteReplacement(replacement));
		  }
		  matcher.appendTail(sb);
		  Log.d("getExpression--",sb.toString());
		  return sb.toString();
	}

	private String toExpressionChar(String src) {
		// Both an out-of-range code point and an int overflow from parseInt surface as
		// IllegalArgumentException, which the caller catches.
		return String.valueOf(Character.toChars(Integer.parseInt(src, 16)));
	}

	// get/set

	public String getEntityId() {
		return mEntityId;
	}

	public void setEntityId(String mEntityId) {
		this.mEntityId = mEntityId;
	}

	public String getSystemType() {
		return mSystemType;
	}

	public void setSystemType(String mSystemType) {
		this.mSystemType = mSystemType;
	}

	public String getContent() {
		return mContent;
	}

	public void setContent(String mContent) {
		this.mContent = mContent;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

}
