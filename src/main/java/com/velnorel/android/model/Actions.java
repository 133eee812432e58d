/*
 * Holds one action of a layout rule: a type string, three lists of strings and a string-to-string
 * map, set through the constructor or setters and read back through getters. The constructor and
 * setters store the given references as they are, and getters return those same objects, so a
 * caller that edits a returned list also changes this object. Serialization and clone both work
 * field by field.
 */
package com.velnorel.android.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class Actions implements Serializable, Cloneable {

	private static final long serialVersionUID = -5012513517314724078L;

	private String type;
	private List<String> impactFields;
	private List<String> impactAreas;
	private List<String> impactDetails;
	private Map<String, String> additionalContent;
	
	public Actions(String type, List<String> impactFields,
			List<String> impactAreas, List<String> impactDetails,
			Map<String, String> additionalContent) {
		super();
		this.type = type;
		this.impactFields = impactFields;
		this.impactAreas = impactAreas;
		this.impactDetails = impactDetails;
		this.additionalContent = additionalContent;
	}
	
	/**
	 * 复制此对象。
	 * @return 复制的对象。
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Object.clone makes a shallow copy: the new Actions gets the same list and map instances,
		// so only replacing a field through a setter separates the two copies.
		return super.clone();
	}

	public Map<String, String> getAdditionalContent() {
		return additionalContent;
	}

	public List<String> getImpactAreas() {
		return impactAreas;
	}

	public List<String> getImpactDetails() {
		return impactDetails;
	}

	public List<String> getImpactFields() {
		return impactFields;
	}

	public String getType() {
		return type;
	}



	public void setAdditionalContent(Map<String, String> additionalContent) {
		this.additionalContent = additionalContent;
	}

	public void setImpactAreas(List<String> impactAreas) {
		this.impactAreas = impactAreas;
	}

	public void setImpactDetails(List<String> impactDetails) {
		this.impactDetails = impactDetails;
	}

	public void setImpactFields(List<String> impactFields) {
		this.impactFields = impactFields;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return "Actions [type=" + type + ", impactFields=" + impactFields
				+ ", impactAreas=" + impactAreas + ", impactDetails="
				+ impactDetails + ", additionalContent=" + additionalContent
				+ "]";
	}
	
}
