package com.velnorel.android.layout.components.customizable;

import java.io.Serializable;

/**
 * One option of a multi-option field: the value stored and the label shown.
 */
public class Option implements Serializable {

	private static final long serialVersionUID = 1L;

	private String value;
	private String label;

	public Option() {
	}

	public Option(String value, String label) {
		this.value = value;
		this.label = label;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
