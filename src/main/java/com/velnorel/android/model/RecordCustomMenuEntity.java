/*
 * Mutable container for an entity's menu configuration: names and labels, lists of RecordMenu and
 * Menu entries, and several string-keyed maps. Every member is a plain getter or setter with no
 * validation, so each string and collection stays null, and the boolean stays false, until a
 * caller sets it.
 */
package com.velnorel.android.model;

import java.util.List;
import java.util.Map;

public class RecordCustomMenuEntity {
	private String detailEntityName;
	private String entityIdName;
	/**
	 * The setters store the caller's map itself rather than a copy, so later changes the caller
	 * makes to that map show through the matching getter.
	 */
	private Map<String, String> relateItemsMap;
	private List<RecordMenu> recordMenu;
	private List<Menu> showMenu;
	/**
	 * Both field-name maps map a string key to a list of strings, and nothing here checks that
	 * their keys agree with each other or with relateItemsMap.
	 */
	private Map<String, List<String>> accountReferenceFieldNameMap;
	private Map<String, List<String>> referenceFieldNameMap;
	private Map<String, String> recordMenuShowFields;
	private Map<String, String> showMenuCriteria;
	private String entityLabel;
	/**
	 * This field is read by isDeleted() and written by setDeleted(), so the accessor names drop
	 * the field's "is" prefix.
	 */
	private boolean isDeleted;
	private String showLabel;

	public String getDetailEntityName() {
		return detailEntityName;
	}

	public void setDetailEntityName(String detailEntityName) {
		this.detailEntityName = detailEntityName;
	}

	public String getEntityIdName() {
		return entityIdName;
	}

	public void setEntityIdName(String entityIdName) {
		this.entityIdName = entityIdName;
	}

	public Map<String, String> getRelateItemsMap() {
		return relateItemsMap;
	}

	public void setRelateItemsMap(Map<String, String> relateItemsMap) {
		this.relateItemsMap = relateItemsMap;
	}

	public List<RecordMenu> getRecordMenu() {
		return recordMenu;
	}

	public void setRecordMenu(List<RecordMenu> recordMenu) {
		this.recordMenu = recordMenu;
	}

	public List<Menu> getShowMenu() {
		return showMenu;
	}

	public void setShowMenu(List<Menu> showMenu) {
		this.showMenu = showMenu;
	}

	public Map<String, String> getShowMenuCriteria() {
		return showMenuCriteria;
	}

	public void setShowMenuCriteria(Map<String, String> showMenuCriteria) {
		this.showMenuCriteria = showMenuCriteria;
	}

	public Map<String, List<String>> getReferenceFieldNameMap() {
		return referenceFieldNameMap;
	}

	public void setReferenceFieldNameMap(
			Map<String, List<String>> referenceFieldNameMap) {
		this.referenceFieldNameMap = referenceFieldNameMap;
	}

	public Map<String, List<String>> getAccountReferenceFieldNameMap() {
		return accountReferenceFieldNameMap;
	}

	public void setAccountReferenceFieldNameMap(
			Map<String, List<String>> accountReferenceFieldNameMap) {
		this.accountReferenceFieldNameMap = accountReferenceFieldNameMap;
	}

	public String getEntityLabel() {
		return entityLabel;
	}

	public void setEntityLabel(String entityLabel) {
		this.entityLabel = entityLabel;
	}

	public boolean isDeleted() {
		return isDeleted;
	}

	public void setDeleted(boolean isDeleted) {
		this.isDeleted = isDeleted;
	}

	public String getShowLabel() {
		return showLabel;
	}

	public void setShowLabel(String showLabel) {
		this.showLabel = showLabel;
	}

	public Map<String, String> getRecordMenuShowFields() {
		return recordMenuShowFields;
	}

	public void setRecordMenuShowFields(Map<String, String> recordMenuShowFields) {
		this.recordMenuShowFields = recordMenuShowFields;
	}

}
