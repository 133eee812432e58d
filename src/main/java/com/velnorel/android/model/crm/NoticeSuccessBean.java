/*
 * Mutable notice record holding an activity id, the owner's name and id, an avatar, content text,
 * a deadline and a modification time, and a numeric system code with its label. Each member is a
 * plain accessor, so an unset string reads as null and an unset systemCode reads as 0.
 */
package com.velnorel.android.model.crm;

public class NoticeSuccessBean {

	private String activityId;
	private String myAvatar;
	/**
	 * Both time values are plain strings that this class never parses or checks for format, so any
	 * parsing is left to the code that reads them.
	 */
	private String noticeDeadline;
	private String modifiedOn;
	private String content;
	private String owningUser;
	private String owningUserId;
	private int systemCode;
	private String systemLabel;

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public String getActivityId() {
		return this.activityId;
	}

	public void setModifiedOn(String modifiedOn) {
		this.modifiedOn = modifiedOn;
	}

	public String getModifiedOn() {
		return this.modifiedOn;
	}

	public void setSystemCode(int systemCode) {
		this.systemCode = systemCode;
	}

	public int getSystemCode() {
		return this.systemCode;
	}

	public void setOwningUser(String owningUser) {
		this.owningUser = owningUser;
	}

	public String getOwningUser() {
		return this.owningUser;
	}

	public void setOwningUserId(String owningUserId) {
		this.owningUserId = owningUserId;
	}

	public String getOwningUserId() {
		return this.owningUserId;
	}

	public void setMyAvatar(String myAvatar) {
		this.myAvatar = myAvatar;
	}

	public String getMyAvatar() {
		return this.myAvatar;
	}

	public void setNoticeDeadline(String noticeDeadline) {
		this.noticeDeadline = noticeDeadline;
	}

	public String getNoticeDeadline() {
		return this.noticeDeadline;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent() {
		return this.content;
	}

	public void setSystemLabel(String systemLabel) {
		this.systemLabel = systemLabel;
	}

	public String getSystemLabel() {
		return this.systemLabel;
	}

}
