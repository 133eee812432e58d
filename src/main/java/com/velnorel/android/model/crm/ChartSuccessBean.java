package com.velnorel.android.model.crm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * One chart of the "success" list from mobileHome/getChartCompData: the component id and the
 * analysis result (chart type, its points as name/value/group maps, series name, field type).
 */
public class ChartSuccessBean implements Serializable {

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
		private ArrayList<HashMap<String, Object>> result;
		private String sName;
		private String fieldType;

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public ArrayList<HashMap<String, Object>> getResult() {
			return result;
		}

		public void setResult(ArrayList<HashMap<String, Object>> result) {
			this.result = result;
		}

		public String getSName() {
			return sName;
		}

		public void setSName(String sName) {
			this.sName = sName;
		}

		public String getFieldType() {
			return fieldType;
		}

		public void setFieldType(String fieldType) {
			this.fieldType = fieldType;
		}
	}
}
