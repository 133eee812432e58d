/*
 * Outer draft record: identifying strings (draft id, entity name and label, modification time,
 * record name) plus one DraftRecordData for the main record and a list of string maps for detail
 * rows. The full constructor and the setters store the given objects as they are, with no copying
 * or checks.
 */
package com.velnorel.android.model.generic;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * DraftRecordEntity--草稿实体--外层
 */
public class DraftRecordEntity implements Serializable, Cloneable {

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 5231134212346077681L;

	private String draftId;
	private String entityName;
	private String entityLabel;
	private String modifiedOn;
	private String recordName;

	private DraftRecordData mainData;
	private List<Map<String, String>> detailData;

	public DraftRecordEntity() {
		super();
	}

	/**
	 * Keeps the caller's mainData and detailData references, so later changes to that list or its
	 * maps show through this entity.
	 */
	public DraftRecordEntity(String draftId, String entityName,
			String entityLabel, String modifiedOn, String recordName,
			DraftRecordData mainData, List<Map<String, String>> detailData) {
		super();
		this.draftId = draftId;
		this.entityName = entityName;
		this.entityLabel = entityLabel;
		this.modifiedOn = modifiedOn;
		this.recordName = recordName;
		this.mainData = mainData;
		this.detailData = detailData;
	}

	public void setDraftId(String draftId) {
		this.draftId = draftId;
	}

	public String getDraftId() {
		return this.draftId;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public String getEntityName() {
		return this.entityName;
	}

	public void setEntityLabel(String entityLabel) {
		this.entityLabel = entityLabel;
	}

	public String getEntityLabel() {
		return this.entityLabel;
	}

	public void setMainData(DraftRecordData mainData) {
		this.mainData = mainData;
	}

	public DraftRecordData getMainData() {
		return this.mainData;
	}

	public void setDetailData(List<Map<String, String>> detailData) {
		this.detailData = detailData;
	}

	public List<Map<String, String>> getDetailData() {
		return this.detailData;
	}

	public void setModifiedOn(String modifiedOn) {
		this.modifiedOn = modifiedOn;
	}

	public String getModifiedOn() {
		return this.modifiedOn;
	}

	public void setRecordName(String recordName) {
		this.recordName = recordName;
	}

	public String getRecordName() {
		return this.recordName;
	}

	/**
	 * Shallow copy: the clone shares mainData and the detailData list with the original, so edits
	 * made through either show in both; clone those too when an independent copy is needed.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
