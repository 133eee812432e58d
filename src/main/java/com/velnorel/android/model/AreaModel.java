package com.velnorel.android.model;

import java.io.Serializable;

/**
 * An area of the multi-level area lookup: its id, name and the label shown for the chosen path.
 */
public class AreaModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String areaId;
	private String name;
	private String label;

	public String getAreaId() {
		return areaId;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
