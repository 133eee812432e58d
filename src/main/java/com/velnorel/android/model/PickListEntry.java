/*
 * Pick-list entry of an ID, numeric value, label and display order, all fixed at construction
 * except a default flag that can be set later.
 */
package com.velnorel.android.model;

import java.io.Serializable;

public final class PickListEntry implements Serializable{
	private static final long serialVersionUID = -3840137857904293195L;

	private final ID _id;
	private final int _value;
	private final String _label;
	private final int _displayOrder;
	private boolean _default;
	public PickListEntry(ID id, int value, String label, int displayOrder){
		this._id = id;
		this._value = value;
		this._label = label;
		this._displayOrder = displayOrder;
	}
	/**
	 * 取得 数字值
	 */
	public int getValue(){
		return this._value;
	}
	
	/**
	 * 取得显示名称
	 */
	public String getLabel(){
		return this._label;
	}
	
	/**
	 * 显示顺序
	 */
	public int getDisplayOrder(){
		return this._displayOrder;
	}
	
	/**
	 * Package-private: only classes in com.velnorel.android.model can read the ID.
	 */
	ID getId(){
		return this._id;
	}
	
	@Override
	public String toString() {
		// Example: label "High" and value 3 print as "High(3)".
		return this.getLabel() + "(" + this.getValue() + ")";
	}
	public boolean isDefault() {
		return _default;
	}
	public void setDefault(boolean _default) {
		this._default = _default;
	}
	
}
