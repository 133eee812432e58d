/*
 * Holds an entity's label, the name of its id field and a string map of detail info, built either
 * all at once through the full constructor or empty through the no-argument one and then filled by
 * setters.
 */
package com.velnorel.android.model;

import java.io.Serializable;
import java.util.Map;

public class MetaEntityInfo implements Serializable, Cloneable {

	private static final long serialVersionUID = -5053412963214724078L;

	private String label;
	private String idFieldName;
	private Map<String, String> detailInfo;
	
	
	public MetaEntityInfo(String label, String idFieldName,
			Map<String, String> detailInfo) {
		super();
		this.label = label;
		this.idFieldName = idFieldName;
		this.detailInfo = detailInfo;
	}
	
	
	/**
	 * Leaves all three fields null until setters run.
	 */
	public MetaEntityInfo() {
		super();
	}


	/**
	 * 复制此对象。
	 * @return 复制的对象。
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public Map<String, String> getDetailInfo() {
		return detailInfo;
	}

	public String getIdFieldName() {
		return idFieldName;
	}

	public String getLabel() {
		return label;
	}

	public void setDetailInfo(Map<String, String> detailInfo) {
		this.detailInfo = detailInfo;
	}

	public void setIdFieldName(String idFieldName) {
		this.idFieldName = idFieldName;
	}

	public void setLabel(String label) {
		this.label = label;
	}


	@Override
	public String toString() {
		// The text lists label and idFieldName only; detailInfo does not appear.
		return "MetaEntityInfo [label=" + label + ", idFieldName="
				+ idFieldName + "]";
	}


	
}
