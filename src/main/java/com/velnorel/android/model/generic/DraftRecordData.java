/*
 * Carries a draft's inner record as three strings: entity data, build and entity name. It can be
 * built empty and filled by setters, or filled at once by the three-argument constructor; it is
 * serializable and cloneable.
 */
package com.velnorel.android.model.generic;

import java.io.Serializable;

/**
 * DraftRecordData entity--草稿数据实体--第二层
 */
public class DraftRecordData implements Serializable, Cloneable {

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 5231134212346557681L;

	private String entityData;
	private String build;
	private String entityName;

	public DraftRecordData() {
		super();
	}

	public DraftRecordData(String entityData, String build, String entityName) {
		super();
		this.entityData = entityData;
		this.build = build;
		this.entityName = entityName;
	}

	public void setEntityData(String entityData) {
		this.entityData = entityData;
	}

	public String getEntityData() {
		return this.entityData;
	}

	public void setBuild(String build) {
		this.build = build;
	}

	public String getBuild() {
		return this.build;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public String getEntityName() {
		return this.entityName;
	}

	/**
	 * Object.clone copies the three references, and since Strings are immutable the copy behaves
	 * independently of the original.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
