/*
 * Pairs one ResultRecordBean with a repeatFields String; both start null and are only changed
 * through their setters, with no check that they agree.
 */
package com.velnorel.android.model.crm.account;

import com.velnorel.android.model.ResultRecordBean;

public class RepeatAccountDataItem {

	private ResultRecordBean rrb;
	private String repeatFields;

	public ResultRecordBean getRrb() {
		return rrb;
	}

	public void setRrb(ResultRecordBean rrb) {
		this.rrb = rrb;
	}

	public String getRepeatFields() {
		return repeatFields;
	}

	public void setRepeatFields(String repeatFields) {
		this.repeatFields = repeatFields;
	}
}
