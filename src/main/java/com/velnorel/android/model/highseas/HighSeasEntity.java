/*
 * Pairs a customer-pool name with its id. The only constructor takes both, so there is no empty
 * instance; the setters may still replace either value, including with null.
 */
package com.velnorel.android.model.highseas;

/**
 * 该类代表高级权限客户池
 */
public class HighSeasEntity {
	// 客户池名称
	private String highSeaName;
	// 客户池ID
	private String highSeaId;

	/**
	 * 构造函数
	 *
	 * @param highSeaName
	 *            高级权限客户池名称
	 * @param highSeaId
	 *            高级权限客户池ID
	 */
	public HighSeasEntity(String highSeaName, String highSeaId) {
		this.highSeaName = highSeaName;
		this.highSeaId = highSeaId;
	}

	public String getHighSeaName() {
		return highSeaName;
	}

	public void setHighSeaName(String highSeaName) {
		this.highSeaName = highSeaName;
	}

	public String getHighSeaId() {
		return highSeaId;
	}

	public void setHighSeaId(String highSeaId) {
		this.highSeaId = highSeaId;
	}

}
