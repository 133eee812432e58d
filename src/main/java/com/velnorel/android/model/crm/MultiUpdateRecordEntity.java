/*
 * Mutable row describing one object by id, label, relative id, entity label and step name, plus a
 * checked flag that starts false.
 */
package com.velnorel.android.model.crm;

public class MultiUpdateRecordEntity {
	/**
	 * Each string is set independently with no validation, so any of them may still be null when
	 * it is read.
	 */
	private String objectId;
	private String objectLable;
	private String relativeId;
	private String entityLabel;
	private String stepName;
	private boolean isChecked;

	public void setRelativeId(String relativeId) {
		this.relativeId = relativeId;
	}

	public String getRelativeId() {
		return this.relativeId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public String getObjectId() {
		return this.objectId;
	}

	public void setObjectLable(String objectLable) {
		this.objectLable = objectLable;
	}

	public String getObjectLable() {
		return this.objectLable;
	}

	public void setEntityLabel(String entityLabel) {
		this.entityLabel = entityLabel;
	}

	public String getEntityLabel() {
		return this.entityLabel;
	}

	public void setStepName(String stepName) {
		this.stepName = stepName;
	}

	public String getStepName() {
		return this.stepName;
	}

	public void setIsChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public boolean isChecked() {
		return this.isChecked;
	}

}
