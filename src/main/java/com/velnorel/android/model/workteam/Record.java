package com.velnorel.android.model.workteam;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A record as a map of column name to value, read and written by the typed getters and setters of
 * its subclasses. Serializable so a record can travel in an Intent.
 */
@SuppressWarnings("unchecked")
public class Record implements Serializable {

	private Map<String, Object> columns = new HashMap<String, Object>();

	public <T> T get(String column) {
		return (T) columns.get(column);
	}

	public void set(String column, Object value) {
		columns.put(column, value);
	}

	public Map<String, Object> getColumns() {
		return columns;
	}

	public void setColumns(Map<String, Object> columns) {
		this.columns = columns;
	}
}
