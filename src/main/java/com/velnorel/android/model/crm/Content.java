/*
 * Mutable description of one content item: naming and type strings, a key, a list of
 * CreateEventItemInfo menu entries, a privilege flag, and identifiers for a component and a panel.
 * All members are plain accessors, so every reference field stays null and privilege stays false
 * until set.
 */
package com.velnorel.android.model.crm;

import com.velnorel.android.model.CreateEventItemInfo;

import java.util.List;

public class Content {

	private String entityName;
	private String name;
	private String icon;
	private String type;
	private String specificType;
	private String key;
	/**
	 * The list is stored by reference, so changes made to the caller's list after setMenu show
	 * through getMenu.
	 */
	private List<CreateEventItemInfo> menu;
	private boolean privilege;
	private String componentId;
	/**
	 * This value is kept as an opaque string that this class neither parses nor checks, so
	 * getFilterSql() returns exactly what was passed in.
	 */
	private String filterSql;
	private String panelId;

	public void setPanelId(String panelId) {
		this.panelId = panelId;
	}

	public String getPanelId() {
		return this.panelId;
	}

	public void setFilterSql(String filterSql) {
		this.filterSql = filterSql;
	}

	public String getFilterSql() {
		return this.filterSql;
	}

	public void setComponentId(String componentId) {
		this.componentId = componentId;
	}

	public String getComponentId() {
		return this.componentId;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public String getEntityName() {
		return this.entityName;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getIcon() {
		return this.icon;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return this.type;
	}

	public void setSpecificType(String specificType) {
		this.specificType = specificType;
	}

	public String getSpecificType() {
		return this.specificType;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getKey() {
		return this.key;
	}

	public void setMenu(List<CreateEventItemInfo> menu) {
		this.menu = menu;
	}

	public List<CreateEventItemInfo> getMenu() {
		return this.menu;
	}

	public void setPrivilege(boolean privilege) {
		this.privilege = privilege;
	}

	public boolean getPrivilege() {
		return this.privilege;
	}

}
