package com.velnorel.android.model.pushchat;

import java.io.Serializable;

/**
 * One message notification of the list the server pages out (NewMessageEntity.messageList); the field names
 * are the keys of the server's JSON.
 */
public class MessageNotifyEntityItem implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The message id the server marks read (setIsReadById). */
	private String msgId;
	/** The notification type, e.g. "comment", "like_me", "audit_flow" (see NotificationTypes). */
	private String msgType;
	/** The id of the record the message is about; its first four characters tell the record kind ("004-" event...). */
	private String relatedId;
	/** The entity of the related record, e.g. "AttendanceAppeal" or a customizable entity name. */
	private String entityName;
	/** The label of that entity as shown. */
	private String entityLabel;
	/** The field of the entity that holds the related id (the audit-flow list query uses it). */
	private String layoutName;
	/** The title line of the message. */
	private String content;
	/** The body: plain text, or JSON with "sumUp" and "plan" for a work report. */
	private String recordContent;
	/** The name of the user who caused the message. */
	private String sender;
	/** That user's avatar address. */
	private String senderHeadImg;
	/** When it was sent, in epoch milliseconds. */
	private long time;
	/** Whether it is still unread. */
	private boolean unRead;
	/** For an "audit_flow" message: the record list the app loads for it (JSON), else null; not from the server. */
	private String auditFlowData;

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public String getRelatedId() {
		return relatedId;
	}

	public void setRelatedId(String relatedId) {
		this.relatedId = relatedId;
	}

	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public String getEntityLabel() {
		return entityLabel;
	}

	public void setEntityLabel(String entityLabel) {
		this.entityLabel = entityLabel;
	}

	public String getLayoutName() {
		return layoutName;
	}

	public void setLayoutName(String layoutName) {
		this.layoutName = layoutName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getRecordContent() {
		return recordContent;
	}

	public void setRecordContent(String recordContent) {
		this.recordContent = recordContent;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getSenderHeadImg() {
		return senderHeadImg;
	}

	public void setSenderHeadImg(String senderHeadImg) {
		this.senderHeadImg = senderHeadImg;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public boolean isUnRead() {
		return unRead;
	}

	public void setUnRead(boolean unRead) {
		this.unRead = unRead;
	}

	public String getAuditFlowData() {
		return auditFlowData;
	}

	public void setAuditFlowData(String auditFlowData) {
		this.auditFlowData = auditFlowData;
	}

}
