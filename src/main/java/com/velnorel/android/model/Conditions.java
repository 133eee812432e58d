/*
 * Holds a rule's condition: a type string, a manual value, a list of child strings, a list of
 * string maps named filters and an appointed date kept as text. Each field is set in the
 * constructor in signature order and can be replaced by its setter, and the object keeps the
 * caller's list references instead of copying them.
 */
package com.velnorel.android.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class Conditions implements Serializable,Cloneable {
	/**
	 * 条件执行
	 */
	private static final long serialVersionUID = -5012561297314724078L;

	private String type; 
	private String manualValue;
	private List<String> children;
	/**
	 * Each filter is its own map, so the list and every map inside it must use Serializable
	 * implementations for a Conditions to serialize.
	 */
	private List<Map<String, String>> filters;
	private String appointDate;	
	public Conditions(String type, String manualValue, List<String> children,
			List<Map<String, String>> filters, String appointDate) {
		this.type = type;
		this.manualValue = manualValue;
		this.children = children;
		this.filters = filters;
		this.appointDate = appointDate;
	}
	
	/**
	 * 复制此对象。
	 * @return 复制的对象。
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public String getAppointDate() {
		return appointDate;
	}

	public List<String> getChildren() {
		return children;
	}

	public List<Map<String, String>> getFilters() {
		return filters;
	}

	public String getManualValue() {
		return manualValue;
	}

	public String getType() {
		return type;
	}

	public void setAppointDate(String appointDate) {
		this.appointDate = appointDate;
	}

	public void setChildren(List<String> children) {
		this.children = children;
	}

	public void setFilters(List<Map<String, String>> filters) {
		this.filters = filters;
	}

	public void setManualValue(String manualValue) {
		this.manualValue = manualValue;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return "Conditions [type=" + type + ", manualValue=" + manualValue
				+ ", children=" + children + ", filters=" + filters
				+ ", appointDate=" + appointDate + "]";
	}
	
}
