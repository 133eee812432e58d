package com.velnorel.android.model.crm.account;

/**
 * One business unit in a pick list. sortKey is the pinyin of the name that orders and groups the
 * list; selected is 1 when the row is checked. Gson reads and writes lists of it by these names.
 */
public class BusinessBean {

	private String businessUnitId;
	private String name;
	private String unitCode;
	private String sortKey;
	private int selected = 0;

	public String getBusinessUnitId() {
		return businessUnitId;
	}

	public void setBusinessUnitId(String businessUnitId) {
		this.businessUnitId = businessUnitId;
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
