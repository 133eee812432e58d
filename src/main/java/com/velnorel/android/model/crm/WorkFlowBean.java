/*
 * Holds one workflow record as plain fields with getters and setters: history, step and flow
 * identifiers, desktop and mobile layout strings, action-type and state codes, entity name and
 * label, object id and label, step name and a relative id.
 */
package com.velnorel.android.model.crm;

public class WorkFlowBean {

	private String workFlowHistoryId;

	private String flowStepId;

	private String flowId;

	private String layout; // 布局

	private String mobileLayout; // 移动端布局

	/**
	 * No setter checks its input; the int codes start at 0 and every string at null until set.
	 */
	private int actionType; // 动作类型

	private String entityName; // 实体名称

	private String entityLabel; // 实体label

	private int state;

	private String objectId; // 实体对象ID

	private String objectLabel; // 实体对象名称

	private String stepName;
	

	private String relativeId;
	
	

	public void setStepName(String stepName) {
		this.stepName = stepName;
	}

	public String getStepName() {
		return stepName;
	}

	public void setFlowStepId(String flowStepId) {
		this.flowStepId = flowStepId;
	}

	public String getFlowStepId() {
		return flowStepId;
	}

	public void setFlowId(String flowId) {
		this.flowId = flowId;
	}

	public String getFlowId() {
		return flowId;
	}

	public void setLayout(String layout) {
		this.layout = layout;
	}

	public String getLayout() {
		return layout;
	}

	public void setMobileLayout(String mobileLayout) {
		this.mobileLayout = mobileLayout;
	}

	public String getMobileLayout() {
		return mobileLayout;
	}

	public void setActionType(int actionType) {
		this.actionType = actionType;
	}

	public int getActionType() {
		return actionType;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public String getEntityName() {
		return entityName;
	}

	public void setEntityLabel(String entityLabel) {
		this.entityLabel = entityLabel;
	}

	public String getEntityLabel() {
		return entityLabel;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getState() {
		return state;
	}

	public void setWorkFlowHistoryId(String workFlowHistoryId) {
		this.workFlowHistoryId = workFlowHistoryId;
	}

	public String getWorkFlowHistoryId() {
		return workFlowHistoryId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public String getObjectId() {
		return objectId;
	}

	public void setObjectLabel(String objectLabel) {
		this.objectLabel = objectLabel;
	}

	public String getObjectLabel() {
		return objectLabel;
	}

	public void setRelativeId(String relativeId) {
		this.relativeId = relativeId;
	}

	public String getRelativeId() {
		return relativeId;
	}
}
