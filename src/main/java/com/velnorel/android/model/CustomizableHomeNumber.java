/*
 * Immutable pair of an entity name and a count, fixed by the constructor, which takes the count
 * first.
 */
package com.velnorel.android.model;

public class CustomizableHomeNumber {

	// 实体名称
	private String entityName;
	// 实体数据总数
	private int dataNum;

	public CustomizableHomeNumber(int dataNum, String entityName) {
		this.entityName = entityName;
		this.dataNum = dataNum;
	}

	public int getDataNum() {
		return dataNum;
	}

	public String getEntityName() {
		return entityName;
	}

}
