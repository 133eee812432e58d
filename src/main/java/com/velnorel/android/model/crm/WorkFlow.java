/*
 * Holds the settings of one workflow: an active flag, the entity name, a filter condition string,
 * the flow name, a nested FlowId carrying an integer type code, a show-arrow flag, and separate
 * mobile and PC values for button count, overflow style and step button width. It declares no
 * constructor, so a new instance starts with false, zero and null fields until setters fill it.
 * Unlike the other model classes here it is neither Serializable nor Cloneable.
 */
package com.velnorel.android.model.crm;

public class WorkFlow {

	private boolean active;

	private int buttonNumMobile;

	private int buttonNumPC;

	private String entityName;

	private String flowFilterCon;

	/**
	 * Null until setFlowId is called.
	 */
	private FlowId flowId;

	private String flowName;

	private String overflowStyleMobile;

	private String overflowStylePC;

	private boolean showArrow;

	private int stepButtonWidthMobile;

	private int stepButtonWidthPC;
	public boolean getActive() {
		return this.active;
	}

	public int getButtonNumMobile() {
		return this.buttonNumMobile;
	}

	public int getButtonNumPC() {
		return this.buttonNumPC;
	}

	public String getEntityName() {
		return this.entityName;
	}

	public String getFlowFilterCon() {
		return this.flowFilterCon;
	}

	public FlowId getFlowId() {
		return this.flowId;
	}

	public String getFlowName() {
		return this.flowName;
	}

	public String getOverflowStyleMobile() {
		return this.overflowStyleMobile;
	}

	public String getOverflowStylePC() {
		return this.overflowStylePC;
	}

	public boolean getShowArrow() {
		return this.showArrow;
	}

	public int getStepButtonWidthMobile() {
		return this.stepButtonWidthMobile;
	}

	public int getStepButtonWidthPC() {
		return this.stepButtonWidthPC;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setButtonNumMobile(int buttonNumMobile) {
		this.buttonNumMobile = buttonNumMobile;
	}

	public void setButtonNumPC(int buttonNumPC) {
		this.buttonNumPC = buttonNumPC;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public void setFlowFilterCon(String flowFilterCon) {
		this.flowFilterCon = flowFilterCon;
	}

	public void setFlowId(FlowId flowId) {
		this.flowId = flowId;
	}

	public void setFlowName(String flowName) {
		this.flowName = flowName;
	}

	public void setOverflowStyleMobile(String overflowStyleMobile) {
		this.overflowStyleMobile = overflowStyleMobile;
	}

	public void setOverflowStylePC(String overflowStylePC) {
		this.overflowStylePC = overflowStylePC;
	}

	public void setShowArrow(boolean showArrow) {
		this.showArrow = showArrow;
	}

	public void setStepButtonWidthMobile(int stepButtonWidthMobile) {
		this.stepButtonWidthMobile = stepButtonWidthMobile;
	}

	public void setStepButtonWidthPC(int stepButtonWidthPC) {
		this.stepButtonWidthPC = stepButtonWidthPC;
	}

	/**
	 * FlowId has no static modifier, so every instance is tied to an enclosing WorkFlow and must
	 * be created as workFlow.new FlowId(); its typeCode starts at zero until set.
	 */
	public class FlowId {
		private int typeCode;

		public int getTypeCode() {
			return this.typeCode;
		}

		public void setTypeCode(int typeCode) {
			this.typeCode = typeCode;
		}
	}
}
