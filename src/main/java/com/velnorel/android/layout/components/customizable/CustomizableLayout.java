package com.velnorel.android.layout.components.customizable;

import java.io.Serializable;
import java.util.List;

/**
 * The layout of an entity's form or detail page: its sections, and for a main entity with detail
 * lines the detail entity and its id field.
 */
public class CustomizableLayout implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<CustomizableLayoutSection> sections;
	private boolean mainEntity;
	private String detailEntityName;
	private String detailIdFieldName;

	public List<CustomizableLayoutSection> getSections() {
		return sections;
	}

	public void setSections(List<CustomizableLayoutSection> sections) {
		this.sections = sections;
	}

	public boolean isMainEntity() {
		return mainEntity;
	}

	public void setMainEntity(boolean mainEntity) {
		this.mainEntity = mainEntity;
	}

	public String getDetailEntityName() {
		return detailEntityName;
	}

	public void setDetailEntityName(String detailEntityName) {
		this.detailEntityName = detailEntityName;
	}

	public String getDetailIdFieldName() {
		return detailIdFieldName;
	}

	public void setDetailIdFieldName(String detailIdFieldName) {
		this.detailIdFieldName = detailIdFieldName;
	}
}
