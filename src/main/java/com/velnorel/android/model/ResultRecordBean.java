/*
 * Mutable record of one entity's results, holding its fields both as a list and in a map keyed by
 * string.
 */
package com.velnorel.android.model;

import java.util.List;
import java.util.Map;

public class ResultRecordBean {
	private String entityName;
	private List<ResultFieldBean> fields;
	/**
	 * This map is set separately from the fields list and nothing keeps the two in step, so a
	 * caller that fills only one leaves the other null.
	 */
	private Map<String, ResultFieldBean> fieldsMap;

	public ResultRecordBean() {
	}

	public ResultRecordBean(String entityName) {
		this.entityName = entityName;
	}

	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public List<ResultFieldBean> getFields() {
		return fields;
	}

	public void setFields(List<ResultFieldBean> fields) {
		this.fields = fields;
	}

	public Map<String, ResultFieldBean> getFieldsMap() {
		return fieldsMap;
	}

	public void setFieldsMap(Map<String, ResultFieldBean> fieldsMap) {
		this.fieldsMap = fieldsMap;
	}
}
