/*
 * Plain holder of five Strings describing a related record: entity, its label, the fields to show,
 * the fields to search and an entity id. showFields and searchFields are kept as single Strings,
 * and no parsing of them happens here.
 */
package com.velnorel.android.model.crm.account;

public class RelateRecordEntity {

	private String entity;
	private String entityLabel;
	private String showFields;
	private String searchFields;
	private String entityId;

	public String getEntity() {
		return entity;
	}

	public void setEntity(String entity) {
		this.entity = entity;
	}

	public String getEntityLabel() {
		return entityLabel;
	}

	public void setEntityLabel(String entityLabel) {
		this.entityLabel = entityLabel;
	}

	public String getShowFields() {
		return showFields;
	}

	public void setShowFields(String showFields) {
		this.showFields = showFields;
	}

	public String getSearchFields() {
		return searchFields;
	}

	public void setSearchFields(String searchFields) {
		this.searchFields = searchFields;
	}

	public String getEntityId() {
		return entityId;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}
}
