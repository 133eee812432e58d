package com.velnorel.android.model.crm;

import java.util.List;
import java.util.Map;

/**
 * The matches of a customizable record duplicate check: title maps each compared field name to its label
 * (the list's column titles), data holds the matching records with the fields they matched on.
 */
public class AllRepeatCustomInfoBean {

	private Map<String, String> title;
	private List<RepeatCustomDataItem> data;

	public Map<String, String> getTitle() {
		return title;
	}

	public void setTitle(Map<String, String> title) {
		this.title = title;
	}

	public List<RepeatCustomDataItem> getData() {
		return data;
	}

	public void setData(List<RepeatCustomDataItem> data) {
		this.data = data;
	}
}
