package com.velnorel.android.model.crm.account;

/**
 * One role in a pick list. sortKey is the pinyin of the name that orders and groups the list;
 * selected is 1 when the row is checked. Gson reads and writes lists of it by these names.
 */
public class RoleBean {

	private String roleId;
	private String name;
	private String unitCode;
	private String sortKey;
	private int selected = 0;

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUnitCode() {
		return unitCode;
	}

	public void setUnitCode(String unitCode) {
		this.unitCode = unitCode;
	}

	public String getSortKey() {
		return sortKey;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

	public int getSelected() {
		return selected;
	}

	public void setSelected(int selected) {
		this.selected = selected;
	}
}
