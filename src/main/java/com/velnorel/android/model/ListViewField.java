package com.velnorel.android.model;

import java.io.Serializable;

/**
 * A column of a list view as the server describes it: field name, label, type and whether the user
 * may read it.
 */
public class ListViewField implements Serializable {

	private static final long serialVersionUID = 1L;

	private String fieldName;
	private String displayLabel;
	private String fieldType;
	private boolean readable = true;

	public ListViewField() {
	}

	public ListViewField(String fieldName, String displayLabel, String fieldType) {
		this.fieldName = fieldName;
		this.displayLabel = displayLabel;
		this.fieldType = fieldType;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getDisplayLabel() {
		return displayLabel;
	}

	public void setDisplayLabel(String displayLabel) {
		this.displayLabel = displayLabel;
	}

	public String getFieldType() {
		return fieldType;
	}

	public void setFieldType(String fieldType) {
		this.fieldType = fieldType;
	}

	public boolean isReadable() {
		return readable;
	}

	public void setReadable(boolean readable) {
		this.readable = readable;
	}
}
