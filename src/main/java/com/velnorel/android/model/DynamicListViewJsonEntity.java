package com.velnorel.android.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * A list answer of the server: the entity, its columns (fieldList), the columns to show
 * (showFieldList) and the rows (data), each row a map of field name to value.
 */
public class DynamicListViewJsonEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String entityName;
	private String entityLabel;
	private List<ListViewField> fieldList;
	private List<String> showFieldList;
	private List<Map<String, String>> data;

	public DynamicListViewJsonEntity() {
	}

	public DynamicListViewJsonEntity(String entityName, String entityLabel) {
		this.entityName = entityName;
		this.entityLabel = entityLabel;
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

	public List<ListViewField> getFieldList() {
		return fieldList;
	}

	public void setFieldList(List<ListViewField> fieldList) {
		this.fieldList = fieldList;
	}

	public List<String> getShowFieldList() {
		return showFieldList;
	}

	public void setShowFieldList(List<String> showFieldList) {
		this.showFieldList = showFieldList;
	}

	public List<Map<String, String>> getData() {
		return data;
	}

	public void setData(List<Map<String, String>> data) {
		this.data = data;
	}
}
