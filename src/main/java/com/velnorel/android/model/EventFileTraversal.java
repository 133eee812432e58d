package com.velnorel.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One folder of local images found by EventFileScanner: the folder name and the image paths in
 * it, handed between the picture pickers as a Parcelable.
 */
public class EventFileTraversal implements Parcelable {

	public String filename;
	public List<String> filecontent = new ArrayList<String>();

	public EventFileTraversal() {
	}

	protected EventFileTraversal(Parcel in) {
		filename = in.readString();
		in.readStringList(filecontent);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(filename);
		dest.writeStringList(filecontent);
	}

	public static final Creator<EventFileTraversal> CREATOR = new Creator<EventFileTraversal>() {
		@Override
		public EventFileTraversal createFromParcel(Parcel in) {
			return new EventFileTraversal(in);
		}

		@Override
		public EventFileTraversal[] newArray(int size) {
			return new EventFileTraversal[size];
		}
	};
}
