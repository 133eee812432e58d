package com.velnorel.android.model.generic;

import java.io.Serializable;

/**
 * A field that a layout rule of the server changes, with the action the rule gives it.
 */
public class UpdatedFieldsEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private int value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}
}
