package com.velnorel.android.model.crm;

import java.io.Serializable;

/**
 * One field of a customizable record found by a duplicate check: name, label of the field, raw value and the
 * value's display label (null when the value shows as it is).
 */
public class ResultCustomFieldBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String fieldName;
	private String fieldLabel;
	private Object value;
	private String label;

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getFieldLabel() {
		return fieldLabel;
	}

	public void setFieldLabel(String fieldLabel) {
		this.fieldLabel = fieldLabel;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
