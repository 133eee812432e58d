package com.velnorel.android.model;

import java.io.Serializable;

/**
 * A "more" menu entry of a record home page. A parent entry is a splitter (group head); the other
 * entries name their group by parentId and what they open (menuId, eventTypeCode).
 */
public class RecordMenu implements Serializable {

	private static final long serialVersionUID = 1L;

	private String menuId;
	private String menuLabel;
	private String parentId;
	private int eventTypeCode;
	private boolean isParent;

	public RecordMenu() {
	}

	public RecordMenu(String menuLabel, String parentId, boolean isParent) {
		this.menuLabel = menuLabel;
		this.parentId = parentId;
		this.isParent = isParent;
	}

	public String getMenuId() {
		return menuId;
	}

	public void setMenuId(String menuId) {
		this.menuId = menuId;
	}

	public String getMenuLabel() {
		return menuLabel;
	}

	public void setMenuLabel(String menuLabel) {
		this.menuLabel = menuLabel;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public int getEventTypeCode() {
		return eventTypeCode;
	}

	public void setEventTypeCode(int eventTypeCode) {
		this.eventTypeCode = eventTypeCode;
	}

	public boolean isParent() {
		return isParent;
	}

	public void setParent(boolean isParent) {
		this.isParent = isParent;
	}
}
