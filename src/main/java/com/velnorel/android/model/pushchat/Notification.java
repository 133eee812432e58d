package com.velnorel.android.model.pushchat;

import java.io.Serializable;

/**
 * One reminder notification of the reminder lists (customized, to-do, shared and assigned reminders), as
 * the server lists them (mobileApp/getCustomizedReminderRecords); the field names are the keys of its JSON.
 */
public class Notification implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The id of the notification (what the read state of the app's cache is kept by). */
	private String notificationId;
	/** Its type: customized_reminder, todo_event_reminder, share_reminder or assign_reminder. */
	private String messageType;
	private String title;
	private String content;
	/** The record it is about (002- account, 003- contact, 004- activity...). */
	private String relatedId;
	private String createdBy;
	/** When it was made, as the server writes it ("yyyy-MM-dd HH:mm:ss"). */
	private String createdOn;

	public String getNotificationId() {
		return notificationId;
	}

	public void setNotificationId(String notificationId) {
		this.notificationId = notificationId;
	}

	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getRelatedId() {
		return relatedId;
	}

	public void setRelatedId(String relatedId) {
		this.relatedId = relatedId;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public String getCreatedOn() {
		return createdOn;
	}

	public void setCreatedOn(String createdOn) {
		this.createdOn = createdOn;
	}
}
