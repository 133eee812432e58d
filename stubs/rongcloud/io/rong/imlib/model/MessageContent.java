// Stand-in for the RongCloud IM SDK (io.rong.*), which no public repository serves. The chat service is a server
// that can't be had: this SDK runs in the app's process, keeps conversations and messages in memory, hands what the
// app sends to LocalChatServer and gives the app's listeners what a test delivers through it.
// MessageContent: the body of a chat message; encode() gives the JSON bytes that go on the wire.
package io.rong.imlib.model;

import android.net.Uri;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MessageContent implements Parcelable {
	private UserInfo userInfo;

	public abstract byte[] encode();

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	/** The sender carried along in a message: {"id","name","portrait"}, or null when there is none. */
	public JSONObject getJSONUserInfo() {
		if (userInfo == null || userInfo.getUserId() == null) {
			return null;
		}
		JSONObject json = new JSONObject();
		try {
			json.put("id", userInfo.getUserId());
			json.putOpt("name", userInfo.getName());
			if (userInfo.getPortraitUri() != null) {
				json.put("portrait", userInfo.getPortraitUri().toString());
			}
		} catch (JSONException e) {
			return null;
		}
		return json;
	}

	public UserInfo parseJsonToUserInfo(JSONObject json) {
		String id = json.optString("id");
		if (id.length() == 0) {
			return null;
		}
		String portrait = json.optString("portrait", null);
		return new UserInfo(id, json.optString("name", null), portrait == null ? null : Uri.parse(portrait));
	}
}
