/*
 * Wraps a CamNameItem with a position String and forwards the name parts, family, given,
 * additional, prefix and suffix, to that item.
 */
package com.velnorel.android.model.crm.camcard;

public class CamName {

	private CamNameItem item;
	
	private String position;

	public CamNameItem getItem() {
		return item;
	}

	public void setItem(CamNameItem item) {
		this.item = item;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}
	
	/**
	 * Dereferences item unchecked, so this and the other forwarders throw NullPointerException
	 * until setItem runs.
	 */
	public String getFamily_name(){
		return item.getFamily_name();
	}
	
	public String getGiven_name(){
		return item.getGiven_name();
	}
	
	public String getAdditional_name(){
		return item.getAdditional_name();
	}
	
	public String getName_prefix(){
		return item.getName_prefix();
	}
	
	public String getName_suffix(){
		return item.getName_suffix();
	}

}
