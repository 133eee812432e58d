/*
 * Mutable description of a list filter: a name, criteria text and system and default flags, with
 * accessors and a toString that prints all four.
 */
package com.velnorel.android.model;

public class MobileListFilter {

	// 对应layout中的name，如"MyAccounts"
	private String name;
	// filter的gson格式
	private String criteria;
	// 是否是系统过滤器
	private boolean isSystemFilter;
	// 是否是默认过滤器
	private boolean isDefaultFilter;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * criteria is kept as the raw string; nothing here parses or checks it.
	 */
	public String getCriteria() {
		return criteria;
	}

	public void setCriteria(String criteria) {
		this.criteria = criteria;
	}

	public boolean isSystemFilter() {
		return isSystemFilter;
	}

	public void setSystemFilter(boolean isSystemFilter) {
		this.isSystemFilter = isSystemFilter;
	}

	public boolean isDefaultFilter() {
		return isDefaultFilter;
	}

	public void setDefaultFilter(boolean isDefaultFilter) {
		this.isDefaultFilter = isDefaultFilter;
	}

	@Override
	public String toString() {
		return "MobileListFilter [name=" + name + ", criteria=" + criteria + ", isSystemFilter="
				+ isSystemFilter + ", isDefaultFilter=" + isDefaultFilter + "]";
	}

}
