/*
 * Plain mutable holder: eight private fields, each with one getter and one setter and no
 * validation or other logic.
 */
package com.velnorel.android.model;

import java.util.List;
import java.util.Map;

public class GoldRewardEntity {
	private String activityId;
	/**
	 * The two int fields read as 0 and the boolean as false until their setters run.
	 */
	private int userGoldPoolLeft;
	private int userGoldValue;
	/**
	 * Upper-case unlike the other fields; its accessors keep that spelling as isNOT_MAX and
	 * setNOT_MAX.
	 */
	private boolean NOT_MAX;
	private String owningUser;
	private String userGoldPoolId;
	/**
	 * getGoldRewardList and getUserHeadImgs return these references directly, so caller edits
	 * change this object; both are null until set.
	 */
	private List<ResultRecordBean> goldRewardList;
	private Map<String, String> userHeadImgs;

	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public int getUserGoldPoolLeft() {
		return userGoldPoolLeft;
	}

	public void setUserGoldPoolLeft(int userGoldPoolLeft) {
		this.userGoldPoolLeft = userGoldPoolLeft;
	}

	public int getUserGoldValue() {
		return userGoldValue;
	}

	public void setUserGoldValue(int userGoldValue) {
		this.userGoldValue = userGoldValue;
	}

	public boolean isNOT_MAX() {
		return NOT_MAX;
	}

	public void setNOT_MAX(boolean notMax) {
		NOT_MAX = notMax;
	}

	public String getOwningUser() {
		return owningUser;
	}

	public void setOwningUser(String owningUser) {
		this.owningUser = owningUser;
	}

	public String getUserGoldPoolId() {
		return userGoldPoolId;
	}

	public void setUserGoldPoolId(String userGoldPoolId) {
		this.userGoldPoolId = userGoldPoolId;
	}

	public List<ResultRecordBean> getGoldRewardList() {
		return goldRewardList;
	}

	public void setGoldRewardList(List<ResultRecordBean> goldRewardList) {
		this.goldRewardList = goldRewardList;
	}

	public Map<String, String> getUserHeadImgs() {
		return userHeadImgs;
	}

	public void setUserHeadImgs(Map<String, String> userHeadImgs) {
		this.userHeadImgs = userHeadImgs;
	}

}
