/*
 * Pairs a ResultCustomRecordBean in rrb with a repeatFields string; both start null and are set
 * independently.
 */
package com.velnorel.android.model.crm;

public class RepeatCustomDataItem {
	private ResultCustomRecordBean rrb;

	/**
	 * This value is a plain string that is never parsed here.
	 */
	private String repeatFields;

	public ResultCustomRecordBean getRrb() {
		return rrb;
	}

	public void setRrb(ResultCustomRecordBean rrb) {
		this.rrb = rrb;
	}

	public String getRepeatFields() {
		return repeatFields;
	}

	public void setRepeatFields(String repeatFields) {
		this.repeatFields = repeatFields;
	}

}
