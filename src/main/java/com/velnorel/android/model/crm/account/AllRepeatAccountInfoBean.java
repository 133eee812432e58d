package com.velnorel.android.model.crm.account;

import java.util.List;
import java.util.Map;

/**
 * The matches of an account duplicate check: title maps each compared field name to its label
 * (the list's column titles), data holds the matching records with the fields they matched on.
 */
public class AllRepeatAccountInfoBean {

	private Map<String, String> title;
	private List<RepeatAccountDataItem> data;

	public Map<String, String> getTitle() {
		return title;
	}

	public void setTitle(Map<String, String> title) {
		this.title = title;
	}

	public List<RepeatAccountDataItem> getData() {
		return data;
	}

	public void setData(List<RepeatAccountDataItem> data) {
		this.data = data;
	}
}
