/*
 * Extends DynamicListViewJsonEntity with a map from a String key to a list of contact rows, each
 * row a String-to-String map. The constructor takes name, label, field list and data from an
 * existing entity; contacts are set separately.
 */
package com.velnorel.android.model.crm.account;

import com.velnorel.android.model.DynamicListViewJsonEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DynamicAccountExpandableListViewJsonEntity extends
		DynamicListViewJsonEntity {

	/**
	 * 
	 * 详细的联系人内容
	 */
	private Map<String, List<Map<String, String>>> contacts = new HashMap<String, List<Map<String, String>>>();

	/**
	 * 构造方法
	 */
	public DynamicAccountExpandableListViewJsonEntity(DynamicListViewJsonEntity dlvJson){
		super(dlvJson.getEntityName(), dlvJson.getEntityLabel());
		this.setFieldList(dlvJson.getFieldList());
		this.setData(dlvJson.getData());
	}
	
	
	/**
	 * @param contacts
	 *            the contacts to set
	 */
	public void setContacts(Map<String, List<Map<String, String>>> contacts) {
		// Replaces the initial empty map; passing null makes getContacts return null.
		this.contacts = contacts;
	}

	/**
	 * @return the contacts
	 */
	public Map<String, List<Map<String, String>>> getContacts() {
		return contacts;
	}
}
