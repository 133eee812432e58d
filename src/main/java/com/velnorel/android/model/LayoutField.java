/*
 * Describes a layout field by name, type and label, plus data for at most one kind: an options
 * map, a date type, a row count or a lookup entity with its display fields. Each constructor sets
 * the three common strings and one kind, leaving the others null; setters can change any field
 * afterwards.
 */
package com.velnorel.android.model;

import java.util.Map;

public class LayoutField {
	// 字段名称
	private String fieldName;
	// 字段类型
	private String fieldType;
	// 字段显示名称
	private String displayLabel;
	// 选项选择器的options：如果字段是SelectList类型
	private Map<String, String> options;
	// 日期类型：如果字段是Date类型
	private String dateType;
	// 行数：如果是textarea类型
	private String rows;
	// 父表对象：如果是lookup类型
	private String lookupEntity;
	// 父表显示字段：如果是lookup类型
	private String lookupShowFields;

	public LayoutField(String fieldName, String fieldType, String displayLabel) {
		this.fieldName = fieldName;
		this.fieldType = fieldType;
		this.displayLabel = displayLabel;
		this.options = null;
		this.dateType = null;
		this.rows = null;
		this.lookupEntity = null;
		this.lookupShowFields = null;
	}

	/**
	 * A bare null as the fourth argument does not compile: it fits the Map, String and Integer
	 * overloads equally.
	 */
	public LayoutField(String fieldName, String fieldType, String displayLabel,
			Map<String, String> options) {
		this.fieldName = fieldName;
		this.fieldType = fieldType;
		this.displayLabel = displayLabel;
		this.options = options;
		this.dateType = null;
		this.rows = null;
		this.lookupEntity = null;
		this.lookupShowFields = null;
	}

	/**
	 * Date form; a single String fourth argument selects it, while two trailing Strings select the
	 * lookup form.
	 */
	public LayoutField(String fieldName, String fieldType, String displayLabel,
			String dateType) {
		this.fieldName = fieldName;
		this.fieldType = fieldType;
		this.displayLabel = displayLabel;
		this.dateType = dateType;
		this.options = null;
		this.rows = null;
		this.lookupEntity = null;
		this.lookupShowFields = null;
	}

	/**
	 * rows is stored as text: 12 becomes "12", and a null Integer becomes "null" through
	 * String.valueOf(Object).
	 */
	public LayoutField(String fieldName, String fieldType, String displayLabel,
			Integer rows) {
		this.fieldName = fieldName;
		this.fieldType = fieldType;
		this.displayLabel = displayLabel;
		this.rows = String.valueOf(rows);

		this.dateType = null;
		this.options = null;
		this.lookupEntity = null;
		this.lookupShowFields = null;
	}

	/**
	 * Lookup form; unlike the lookup form of CustomizableLayoutField it takes no field mapping.
	 */
	public LayoutField(String fieldName, String fieldType, String displayLabel,
			String lookupEntity, String lookupShowFields) {
		this.fieldName = fieldName;
		this.fieldType = fieldType;
		this.displayLabel = displayLabel;
		this.lookupEntity = lookupEntity;
		this.lookupShowFields = lookupShowFields;
		this.options = null;
		this.dateType = null;
		this.rows = null;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getFieldType() {
		return fieldType;
	}

	public void setFieldType(String fieldType) {
		this.fieldType = fieldType;
	}

	public String getDisplayLabel() {
		return displayLabel;
	}

	public void setDisplayLabel(String displayLabel) {
		this.displayLabel = displayLabel;
	}

	/**
	 * Returns the stored map itself, so caller edits show in this object.
	 */
	public Map<String, String> getOptions() {
		return options;
	}

	public void setOptions(Map<String, String> options) {
		this.options = options;
	}

	public String getDateType() {
		return dateType;
	}

	public void setDateType(String dateType) {
		this.dateType = dateType;
	}

	public String getRows() {
		return rows;
	}

	public void setRows(String rows) {
		this.rows = rows;
	}

	public String getLookupEntity() {
		return lookupEntity;
	}

	public void setLookupEntity(String lookupEntity) {
		this.lookupEntity = lookupEntity;
	}

	public String getLookupShowFields() {
		return lookupShowFields;
	}

	public void setLookupShowFields(String lookupShowFields) {
		this.lookupShowFields = lookupShowFields;
	}

}
