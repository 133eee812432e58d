/*
 * Describes one field of an entity's layout: its names, type, kind-specific settings and creation,
 * update and computed flags. Each constructor sets the four common strings plus the data for one
 * field kind (pick-list entries, option items, a date type, a row count or lookup details) and
 * leaves the other kinds null; the remaining flags and strings come from setters. Instances are
 * Serializable and Cloneable, and clone gives a shallow copy whose lists and map are shared with
 * the original.
 */
package com.velnorel.android.model;

import com.velnorel.android.layout.components.customizable.Option;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class CustomizableLayoutField implements Serializable, Cloneable {

	/**
	 * Fixed stream version; changing it makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = -5053412967314724078L;

	// 所属的实体的名称
	private String entityName;
	// 所属的实体的显示名称
	private String entityLabel;
	// 字段名称
	private String fieldName;
	// 字段类型
	private String fieldType;
	// 字段显示名称
	private String displayLabel;
	// 选项选择器的items：如果字段是SelectList类型
	private List<PickListEntry> listEntries;
	// 单选、复选框的items
	private List<Option> optionItems;
	// 日期类型：如果字段是Date类型
	private String dateType;
	// 行数：如果是textarea类型
	private String rows;
	// 父表对象
	private String lookupEntity;
	// 父表显示字段
	private String lookupShowFields;

	// 父表选择的映射字段
	private Map<String, String> fieldMapping;

	// 是否可创建
	private boolean isCreatable;
	// 是否可更新
	private boolean isUpdatable;

	// 是否是算式字段
	private boolean isCompute;

	/**
	 * No constructor sets this; it stays false until setAutoLocation, and its getter is named
	 * getAutoLocation rather than isAutoLocation.
	 */
	private boolean autoLocation;

	// 默认值
	private String defaultValue;

	// 是否是只读
	private boolean readable;

	/**
	 * Leaves every field at its Java default, null references and false flags, until setters run.
	 */
	public CustomizableLayoutField() {

	}

	/**
	 * Basic form for types needing no extra data; fieldMapping, entityLabel and defaultValue are
	 * not assigned here and stay null.
	 */
	public CustomizableLayoutField(String entityName, String fieldName,
			String fieldType, String displayLabel) {
		this.entityName = entityName;
		this.fieldName = fieldName;
		this.fieldType = fieldType;
		this.displayLabel = displayLabel;

		this.listEntries = null;
		this.optionItems = null;
		this.dateType = null;
		this.rows = null;
		this.lookupEntity = null;
		this.lookupShowFields = null;
	}

	/**
	 * Pick-list form. A bare null as the fifth argument does not compile, because it fits the
	 * List, String and Integer overloads equally.
	 */
	public CustomizableLayoutField(String entityName, String fieldName,
			String fieldType, String displayLabel,
			List<PickListEntry> listEntries) {
		this.entityName = entityName;
		this.fieldName = fieldName;
		this.fieldType = fieldType;
		this.displayLabel = displayLabel;

		this.listEntries = listEntries;

		this.optionItems = null;
		this.dateType = null;
		this.rows = null;
		this.lookupEntity = null;
		this.lookupShowFields = null;
	}

	/**
	 * The trailing boolean separates this signature from the pick-list form, since List<Option>
	 * and List<PickListEntry> have the same erasure and could not otherwise both be constructors.
	 */
	public CustomizableLayoutField(String entityName, String fieldName,
			String fieldType, String displayLabel, List<Option> optionItems,
			boolean isOptions) {
		this.entityName = entityName;
		this.fieldName = fieldName;
		this.fieldType = fieldType;
		this.displayLabel = displayLabel;

		this.optionItems = optionItems;

		this.listEntries = null;
		this.dateType = null;
		this.rows = null;
		this.lookupEntity = null;
		this.lookupShowFields = null;
	}

	/**
	 * Date form, chosen by a String fifth argument; only dateType is set beyond the common four.
	 */
	public CustomizableLayoutField(String entityName, String fieldName,
			String fieldType, String displayLabel, String dateType) {
		this.entityName = entityName;
		this.fieldName = fieldName;
		this.fieldType = fieldType;
		this.displayLabel = displayLabel;
		this.dateType = dateType;

		this.listEntries = null;
		this.optionItems = null;
		this.rows = null;
		this.lookupEntity = null;
		this.lookupShowFields = null;
	}

	/**
	 * The Integer is stored as text: 3 becomes "3", and a null Integer becomes the string "null"
	 * through String.valueOf(Object).
	 */
	public CustomizableLayoutField(String entityName, String fieldName,
			String fieldType, String displayLabel, Integer rows) {
		this.entityName = entityName;
		this.fieldName = fieldName;
		this.fieldType = fieldType;
		this.displayLabel = displayLabel;
		this.rows = String.valueOf(rows);

		this.dateType = null;
		this.listEntries = null;
		this.optionItems = null;
		this.lookupEntity = null;
		this.lookupShowFields = null;
	}

	/**
	 * Lookup form; the only constructor that sets fieldMapping, storing the given map itself.
	 */
	public CustomizableLayoutField(String entityName, String fieldName,
			String fieldType, String displayLabel, String lookupEntity,
			String lookupShowFields, Map<String, String> fieldMapping) {
		this.entityName = entityName;
		this.fieldName = fieldName;
		this.fieldType = fieldType;
		this.displayLabel = displayLabel;
		this.lookupEntity = lookupEntity;
		this.lookupShowFields = lookupShowFields;
		this.fieldMapping = fieldMapping;

		this.listEntries = null;
		this.optionItems = null;
		this.dateType = null;
		this.rows = null;
	}

	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public String getEntityLabel() {
		return entityLabel;
	}

	public void setEntityLabel(String entityLabel) {
		this.entityLabel = entityLabel;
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
	 * Returns the stored list itself; caller changes show in this object and in any clone sharing
	 * it.
	 */
	public List<PickListEntry> getListEntries() {
		return listEntries;
	}

	public void setListEntries(List<PickListEntry> listEntries) {
		this.listEntries = listEntries;
	}

	public List<Option> getOptionItems() {
		return optionItems;
	}

	public void setOptionItems(List<Option> optionItems) {
		this.optionItems = optionItems;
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

	public Map<String, String> getFieldMapping() {
		return fieldMapping;
	}

	public void setFieldMapping(Map<String, String> fieldMapping) {
		this.fieldMapping = fieldMapping;
	}

	public boolean isCreatable() {
		return isCreatable;
	}

	public void setCreatable(boolean isCreatable) {
		this.isCreatable = isCreatable;
	}

	public boolean isUpdatable() {
		return isUpdatable;
	}

	public void setUpdatable(boolean isUpdatable) {
		this.isUpdatable = isUpdatable;
	}

	public boolean isCompute() {
		return isCompute;
	}

	public void setCompute(boolean isCompute) {
		this.isCompute = isCompute;
	}

	public boolean getAutoLocation() {
		return autoLocation;
	}

	public void setAutoLocation(boolean autoLocation) {
		this.autoLocation = autoLocation;
	}

	/**
	 * Because the class implements Cloneable, super.clone does not throw here; it copies field
	 * references, so the clone shares listEntries, optionItems and fieldMapping with this object.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public boolean isReadable() {
		return readable;
	}

	public void setReadable(boolean readable) {
		this.readable = readable;
	}

	/**
	 * Lists every field; listEntries prints each PickListEntry as label(value) through its own
	 * toString.
	 */
	@Override
	public String toString() {
		return "CustomizableLayoutField [entityName=" + entityName
				+ ", entityLabel=" + entityLabel + ", fieldName=" + fieldName
				+ ", fieldType=" + fieldType + ", displayLabel=" + displayLabel
				+ ", listEntries=" + listEntries + ", optionItems="
				+ optionItems + ", dateType=" + dateType + ", rows=" + rows
				+ ", lookupEntity=" + lookupEntity + ", lookupShowFields="
				+ lookupShowFields + ", fieldMapping=" + fieldMapping
				+ ", isCreatable=" + isCreatable + ", isUpdatable="
				+ isUpdatable + ", isCompute=" + isCompute + ", autoLocation="
				+ autoLocation + ", defaultValue=" + defaultValue
				+ ", readable=" + readable + "]";
	}

}
