package com.velnorel.android.model;

import java.io.Serializable;

/**
 * What the server tells of a record an event, fresh or approval relates to: whether it still
 * exists, its entity and entity id (the id's prefix tells the kind: "002-" account, "003-"
 * contact, "004-" activity, "011-" approval, "027-" user), its system type, and the account and
 * contact names to open it with.
 */
public class RelateRecordInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean hasRecord;
	private String entity;
	private String entityId;
	private String systemType;
	private String accountId;
	private String accountName;
	private String contactName;

	public boolean getHasRecord() {
		return hasRecord;
	}

	public void setHasRecord(boolean hasRecord) {
		this.hasRecord = hasRecord;
	}

	public String getEntity() {
		return entity;
	}

	public void setEntity(String entity) {
		this.entity = entity;
	}

	public String getEntityId() {
		return entityId;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

	public String getSystemType() {
		return systemType;
	}

	public void setSystemType(String systemType) {
		this.systemType = systemType;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}
}
