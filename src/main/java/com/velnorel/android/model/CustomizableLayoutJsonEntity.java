package com.velnorel.android.model;

import com.velnorel.android.layout.components.customizable.CustomizableLayout;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * A layout answer of the server: the entity, its id field, the field definitions, the layout, the
 * record's values (data) or the detail lines (dataList), and whether the entity uses the audit flow
 * and comments.
 */
public class CustomizableLayoutJsonEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String entityName;
	private String entityLabel;
	private String idFieldName;
	private List<CustomizableLayoutField> fields;
	private CustomizableLayout layout;
	private Map<String, String> data;
	private List<Map<String, String>> dataList;
	private boolean useAuditFlow;
	private boolean useComment;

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

	public String getIdFieldName() {
		return idFieldName;
	}

	public void setIdFieldName(String idFieldName) {
		this.idFieldName = idFieldName;
	}

	public List<CustomizableLayoutField> getFields() {
		return fields;
	}

	public void setFields(List<CustomizableLayoutField> fields) {
		this.fields = fields;
	}

	public CustomizableLayout getLayout() {
		return layout;
	}

	public void setLayout(CustomizableLayout layout) {
		this.layout = layout;
	}

	public Map<String, String> getData() {
		return data;
	}

	public void setData(Map<String, String> data) {
		this.data = data;
	}

	public List<Map<String, String>> getDataList() {
		return dataList;
	}

	public void setDataList(List<Map<String, String>> dataList) {
		this.dataList = dataList;
	}

	public boolean getUseAuditFlow() {
		return useAuditFlow;
	}

	public void setUseAuditFlow(boolean useAuditFlow) {
		this.useAuditFlow = useAuditFlow;
	}

	public boolean getUseComment() {
		return useComment;
	}

	public void setUseComment(boolean useComment) {
		this.useComment = useComment;
	}
}
