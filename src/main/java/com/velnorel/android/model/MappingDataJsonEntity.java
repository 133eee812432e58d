/*
 * Read-only holder of a name, value, label and detail rows, each row a list of further entries of
 * this type, so the structure nests; with no setters, unset fields read as null.
 */
package com.velnorel.android.model;

import java.io.Serializable;
import java.util.ArrayList;

public class MappingDataJsonEntity implements Serializable {

	/*
	 * 按照通用打印，父表数据列表将会是jsonarray格式，子表集合是jsonarray嵌套jsonarray格式
	 */

	private String destName;

	private String destValue;

	private String destLabel;

	private ArrayList<ArrayList<MappingDataJsonEntity>> details;
	
	public MappingDataJsonEntity(){
		
	}

	public String getDestName() {
		return destName;
	}

	public String getDestValue() {
		return destValue;
	}

	public String getDestLabel() {
		return destLabel;
	}

	public ArrayList<ArrayList<MappingDataJsonEntity>> getDetails() {
		return details;
	}

}
