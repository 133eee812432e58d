/*
 * Pairs one WorkFlow with its list of WorkFlowBean steps; both start null and are set and read
 * only through the accessors, with no copying.
 */
package com.velnorel.android.model.crm;

import java.util.List;

/**
 * 状态流程相对应的流程Bean文件
 * 
 */
public class WorkFlowsStepsBean {

	public WorkFlow getWorkFlow() {
		return workFlow;
	}

	public List<WorkFlowBean> getWorkFlowSteps() {
		return workFlowSteps;
	}

	public void setWorkFlow(WorkFlow workFlow) {
		this.workFlow = workFlow;
	}

	public void setWorkFlowSteps(List<WorkFlowBean> workFlowSteps) {
		this.workFlowSteps = workFlowSteps;
	}

	private WorkFlow workFlow;

	private List<WorkFlowBean> workFlowSteps;

}
