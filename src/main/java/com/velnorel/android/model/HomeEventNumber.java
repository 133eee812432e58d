/*
 * Holds one count tagged with a kind code; the constructor stores it only in the counter that
 * matches the code, so the other getters return 0.
 */
package com.velnorel.android.model;

public class HomeEventNumber {

	// 类型 == 1 表示日程， == 2 表示审批， == 3 表示通讯录， == 4 表示文件
	private int type;
	// 日程数据总数
	private int eventDataNum;
	// 审批数据总数
	private int approvalDataNum;
	// 通讯录
	private int contactDataNum;
	// 文件数据总数
	private int fileDataNum;

	/**
	 * Example: new HomeEventNumber(5, 2) sets approvalDataNum to 5; a type outside 1 to 4 leaves
	 * every counter at 0, though getType still returns it.
	 */
	public HomeEventNumber(int dataNum, int type) {
		this.type = type;
		// 表示日程
		if (type == 1) {
			this.eventDataNum = dataNum;
		}
		// 表示审批
		else if (type == 2) {
			this.approvalDataNum = dataNum;
		}
		// 表示通讯录
		else if (type == 3) {
			this.contactDataNum = dataNum;
		}
		// 表示文件
		else if (type == 4) {
			this.fileDataNum = dataNum;
		}
	}

	public int getEventDataNum() {
		return eventDataNum;
	}

	public int getApprovalDataNum() {
		return approvalDataNum;
	}

	public int getFileDataNum() {
		return fileDataNum;
	}

	public int getContactDataNum() {
		return contactDataNum;
	}

	public int getType() {
		return type;
	}

}
