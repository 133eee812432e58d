package com.velnorel.android.model.crm;

import java.io.Serializable;
import java.util.HashMap;

/**
 * One table analysis of the "success" list from mobileHome/getChartCompData: the component id
 * and the result, whose "table" entry holds the table's HTML rows.
 */
public class ChartTableBean implements Serializable {

	private String id;
	private ValueBean value;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public ValueBean getValue() {
		return value;
	}

	public void setValue(ValueBean value) {
		this.value = value;
	}

	public static class ValueBean implements Serializable {
		private String type;
		private HashMap<String, Object> result;
		private String portalName;

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public HashMap<String, Object> getResult() {
			return result;
		}

		public void setResult(HashMap<String, Object> result) {
			this.result = result;
		}

		public String getPortalName() {
			return portalName;
		}

		public void setPortalName(String portalName) {
			this.portalName = portalName;
		}
	}
}
