// Stand-in for the RongCloud IM SDK (io.rong.*), which no public repository serves. The chat service is a server
// that can't be had: this SDK runs in the app's process, keeps conversations and messages in memory, hands what the
// app sends to LocalChatServer and gives the app's listeners what a test delivers through it.
// JsonMessageContent: the SDK's built-in message types keep their fields in one JSON object, which is also their
// wire form and their Parcel form.
package io.rong.message;

import android.os.Parcel;

import io.rong.imlib.model.MessageContent;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public abstract class JsonMessageContent extends MessageContent {
	protected JSONObject json;

	protected JsonMessageContent() {
		json = new JSONObject();
	}

	protected JsonMessageContent(byte[] data) {
		try {
			json = new JSONObject(new String(data, StandardCharsets.UTF_8));
		} catch (JSONException e) {
			json = new JSONObject();
		}
		if (json.has("user")) {
			setUserInfo(parseJsonToUserInfo(json.optJSONObject("user")));
		}
	}

	protected void put(String key, Object value) {
		try {
			json.putOpt(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	protected String get(String key) {
		return json.isNull(key) ? null : json.optString(key);
	}

	@Override
	public byte[] encode() {
		put("user", getJSONUserInfo());
		return json.toString().getBytes(StandardCharsets.UTF_8);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByteArray(encode());
	}
}
