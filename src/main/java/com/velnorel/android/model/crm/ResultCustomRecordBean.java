/*
 * Mutable record of one entity's results, holding ResultCustomFieldBean entries both as a list and
 * in a string-keyed map, with entityName set by the constructor or the setter.
 */
package com.velnorel.android.model.crm;

import java.util.List;
import java.util.Map;

public class ResultCustomRecordBean {
	private String entityName;
	private List<ResultCustomFieldBean> fields;
	private Map<String, ResultCustomFieldBean> fieldsMap;

	/**
	 * The no-argument constructor leaves entityName, the list and the map null.
	 */
	public ResultCustomRecordBean() {
	}

	public ResultCustomRecordBean(String entityName) {
		this.entityName = entityName;
	}

	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public List<ResultCustomFieldBean> getFields() {
		return fields;
	}

	public void setFields(List<ResultCustomFieldBean> fields) {
		this.fields = fields;
	}

	public Map<String, ResultCustomFieldBean> getFieldsMap() {
		return fieldsMap;
	}

	public void setFieldsMap(Map<String, ResultCustomFieldBean> fieldsMap) {
		this.fieldsMap = fieldsMap;
	}
}
