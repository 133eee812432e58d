package com.velnorel.android.model;

import com.velnorel.android.layout.components.customizable.CustomizableLayoutSection;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * A list answer laid out by a layout section: the entity, its id field, the section that lays out
 * each row, the rows (dataList), the filters offered, and whether the entity uses the audit flow.
 */
public class CustomizableListViewJsonEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String entityName;
	private String entityLabel;
	private String idFieldName;
	private CustomizableLayoutSection section;
	private List<Map<String, String>> dataList;
	private List<MobileListFilter> filters;
	private boolean useAuditFlow;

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

	public CustomizableLayoutSection getSection() {
		return section;
	}

	public void setSection(CustomizableLayoutSection section) {
		this.section = section;
	}

	public List<Map<String, String>> getDataList() {
		return dataList;
	}

	public void setDataList(List<Map<String, String>> dataList) {
		this.dataList = dataList;
	}

	public List<MobileListFilter> getFilters() {
		return filters;
	}

	public void setFilters(List<MobileListFilter> filters) {
		this.filters = filters;
	}

	public boolean getUseAuditFlow() {
		return useAuditFlow;
	}

	public void setUseAuditFlow(boolean useAuditFlow) {
		this.useAuditFlow = useAuditFlow;
	}
}
