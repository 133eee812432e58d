/*
 * A sharing-history record whose properties are stored in named columns of the underlying Record
 * rather than in fields. The string getters cast the stored value directly. The numeric and date
 * getters go through BaseRecord's converters, so they accept values loaded from JSON as well as
 * values set through the setters.
 */
package com.velnorel.android.model.workteam;

import java.util.Date;

public class SharingHistory extends BaseRecord {

	public String getHistoryId() {
		// A value under this key that is not a String throws ClassCastException here; the same
		// holds for every string getter.
		return (String) get("historyId");
	}
	
	public void setHistoryId(String historyId) {
		set("historyId", historyId);
	}
	
	public String getObjectId() {
		return (String) get("objectId");
	}
	
	public void setObjectId(String objectId) {
		set("objectId", objectId);
	}
	
	public String getPostId() {
		return (String) get("postId");
	}
	
	public void setPostId(String postId) {
		set("postId", postId);
	}
	
	public Integer getSharingType() {
		// Goes through getAsInt, so a Double from JSON, such as 2.0, and an Integer set here both
		// read back as 2.
		return getAsInt("sharingType");
	}
	
	public void setSharingType(Integer sharingType) {
		set("sharingType", sharingType);
	}
	
	public String getSharingTo() {
		return (String) get("sharingTo");
	}
	
	public void setSharingTo(String sharingTo) {
		set("sharingTo", sharingTo);
	}
	
	public String getSharedBy() {
		return (String) get("sharedBy");
	}
	
	public void setSharedBy(String sharedBy) {
		set("sharedBy", sharedBy);
	}
	
	public Date getSharedOn() {
		// Returns a Date stored by the setter as it is, or converts a string of epoch milliseconds
		// loaded from JSON.
		return getAsDate("sharedOn");
	}
	
	public void setSharedOn(Date sharedOn) {
		set("sharedOn", sharedOn);
	}
	
	public String getSharedByLabel() {
		// Stored under its own key, "sharedBy_label", separate from the sharedBy column.
		return (String) get("sharedBy_label");
	}
	
	public void setSharedByLabel(String sharedByLabel) {
		set("sharedBy_label", sharedByLabel);
	}
	
	public String getMyAvatar() {
		return (String) get("myAvatar");
	}
	
	public void setMyAvatar(String myAvatar) {
		set("myAvatar", myAvatar);
	}
}
