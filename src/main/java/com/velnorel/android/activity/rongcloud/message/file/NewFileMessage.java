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
 * A file shared in a chat by its address on the CRM server: name, size as shown (e.g. "1.2 MB") and the
 * download address; opening it opens RongFileOperationsActivity.
 */
@MessageTag(value = "GTH:NewFileMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class NewFileMessage extends MessageContent implements Parcelable {
	private String fileName;
	private String fileSize;
	private String realUrl;

	public static final Creator<NewFileMessage> CREATOR = new Creator<NewFileMessage>() {
		@Override
		public NewFileMessage createFromParcel(Parcel source) {
			NewFileMessage message = new NewFileMessage();
			message.fileName = ParcelUtils.readFromParcel(source);
			message.fileSize = ParcelUtils.readFromParcel(source);
			message.realUrl = ParcelUtils.readFromParcel(source);
			return message;
		}

		@Override
		public NewFileMessage[] newArray(int size) {
			return new NewFileMessage[size];
		}
	};

	public NewFileMessage() {
	}

	public NewFileMessage(byte[] data) {
		try {
			JSONObject jsonObject = new JSONObject(new String(data, "UTF-8"));
			fileName = jsonObject.optString("fileName");
			fileSize = jsonObject.optString("fileSize");
			realUrl = jsonObject.optString("realUrl");
		} catch (JSONException e) {
		} catch (UnsupportedEncodingException e) {
		}
	}

	@Override
	public byte[] encode() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.putOpt("fileName", fileName);
			jsonObj.putOpt("fileSize", fileSize);
			jsonObj.putOpt("realUrl", realUrl);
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
		ParcelUtils.writeToParcel(dest, fileName);
		ParcelUtils.writeToParcel(dest, fileSize);
		ParcelUtils.writeToParcel(dest, realUrl);
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public String getRealUrl() {
		return realUrl;
	}

	public void setRealUrl(String realUrl) {
		this.realUrl = realUrl;
	}

}
