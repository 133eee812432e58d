/*
 * Defines a custom chat message tagged "GTH:TaskApprovalMsg" that carries an entity id, a system
 * type, text content, an approval flag and an extra string. The message moves in three forms.
 * encode builds a JSON byte payload that the byte-array constructor reads back. writeToParcel
 * fills a Parcel that CREATOR reads through the Parcel constructor. The obtain factories and
 * setters fill the fields directly. On encoding, content has emoji codes such as [/u1F600]
 * replaced by the characters they name, so a decoded message holds the converted text instead of
 * the codes.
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
 * The ISPERSISTED and ISCOUNTED flags mark the message to be stored and counted toward unread
 * totals.
 */
@MessageTag(value = "GTH:TaskApprovalMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class TaskAndApprovalMessage extends MessageContent implements
		Parcelable {
	private String mSystemType;
	private String mEntityId;
	private String mContent;
	private String mIsApproval;
	/**
	 * Starts as an empty string rather than null, and the four-argument constructor leaves it that
	 * way.
	 */
	private String extra = "";

	public static final Creator<TaskAndApprovalMessage> CREATOR = new Creator<TaskAndApprovalMessage>() {

		@Override
		public TaskAndApprovalMessage createFromParcel(Parcel source) {
			return new TaskAndApprovalMessage(source);
		}

		@Override
		public TaskAndApprovalMessage[] newArray(int size) {
			return new TaskAndApprovalMessage[size];
		}
	};

	public TaskAndApprovalMessage() {
	}

	/**
	 * Fields are read in exactly the order writeToParcel writes them (entity id, system type,
	 * content, approval flag, extra, user info); changing one order without the other scrambles
	 * the fields.
	 */
	protected TaskAndApprovalMessage(Parcel in) {
		mEntityId = ParcelUtils.readFromParcel(in);
		mSystemType = ParcelUtils.readFromParcel(in);
		mContent = ParcelUtils.readFromParcel(in);
		mIsApproval = ParcelUtils.readFromParcel(in);
		extra = ParcelUtils.readFromParcel(in);
		setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
	}

	public TaskAndApprovalMessage(String mEntityId, String mSystemType,
			String mContent, String mIsApproval) {
		this.mEntityId = mEntityId;
		this.mSystemType = mSystemType;
		this.mContent = mContent;
		this.mIsApproval = mIsApproval;

	}

	/**
	 * Decodes JSON of the form encode produces; optString turns missing keys into empty strings,
	 * and malformed JSON is only logged, which leaves the fields at their defaults.
	 */
	public TaskAndApprovalMessage(byte[] data) {
		String jsonStr = new String(data);

		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			this.setEntityId(jsonObject.optString("entityId"));
			this.setSystemType(jsonObject.optString("systemType"));
			this.setContent(jsonObject.optString("content"));
			this.setIsApproval(jsonObject.optString("isApproval"));
			this.setExtra(jsonObject.optString("extra"));

			// The user object is optional and is attached only when it is present.
			if (jsonObject.has("user")) {
				JSONObject user = jsonObject.getJSONObject("user");
				this.setUserInfo(parseJsonToUserInfo(user));
			}

		} catch (JSONException e) {
			Log.e("JSONException", e.getMessage());
		}

	}

	/**
	 * The four-argument factory leaves extra empty and user info unset.
	 */
	public static TaskAndApprovalMessage obtain(String entityId,
			String systemType, String content, String isApproval) {
		return new TaskAndApprovalMessage(entityId, systemType, content,
				isApproval);
	}

	public static TaskAndApprovalMessage obtain() {
		return new TaskAndApprovalMessage();
	}

	@Override
	public byte[] encode() {
		JSONObject jsonObj = new JSONObject();

		try {
			jsonObj.put("entityId", this.getEntityId());
			// Only content is transformed on the way out. org.json drops a key whose put value is
			// null, and decoding then turns that missing key into an empty string.
			jsonObj.put("content", getExpression(this.getContent()));
			jsonObj.put("systemType", this.getSystemType());
			jsonObj.put("isApproval", this.getIsApproval());
			jsonObj.put("extra", this.getExtra());
			if (this.getJSONUserInfo() != null) {
				jsonObj.putOpt("user", this.getJSONUserInfo());
			}

		} catch (JSONException e) {
			Log.e("JSONException", e.getMessage());
		}

		try {
			// The empty-array fallback below is reached only if UTF-8 encoding is unsupported.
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
		// This write order must match the reads in the Parcel constructor.
		ParcelUtils.writeToParcel(dest, this.mEntityId);
		ParcelUtils.writeToParcel(dest, this.mSystemType);
		ParcelUtils.writeToParcel(dest, this.mContent);
		ParcelUtils.writeToParcel(dest, this.mIsApproval);
		ParcelUtils.writeToParcel(dest, this.extra);
		ParcelUtils.writeToParcel(dest, this.getUserInfo());
	}
	
	/**
	 * Replaces each [/u<hex>] token with the character at that code point; for example, "Hi
	 * [/u1F600]" becomes "Hi " followed by one emoji, which is a surrogate pair in Java. Text
	 * outside the tokens is copied unchanged by appendReplacement and appendTail.
	 */
	private String getExpression(String content){
		Pattern pattern = Pattern.compile("\\[/u([0-9A-Fa-f]+)\\]"); // emoji codes such as [/u1F600]
		  Matcher matcher = pattern.matcher(content);
		  StringBuffer sb = new StringBuffer();
		  while(matcher.find()) {
		    // The replacement may be any character, so it is quoted before reaching
		    // appendReplacement; codes that are not valid code points are kept as written.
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
		// Parses the hex digits as a code point. Character.toChars throws IllegalArgumentException
		// above 0x10FFFF, and parseInt throws NumberFormatException, a subclass of it, on overflow
		// such as "FFFFFFFF"; both reach the caller's fallback.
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

	public String getIsApproval() {
		return mIsApproval;
	}

	public void setIsApproval(String mIsApproval) {
		this.mIsApproval = mIsApproval;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

}
