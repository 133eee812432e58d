/*
 * Wraps a CamAddressItem with a position String and exposes the item's parts, country through
 * postal code plus a type list, through getters of its own.
 */
package com.velnorel.android.model.crm.camcard;

import java.util.List;

public class CamAddress {

	private CamAddressItem item;
	private String position;

	public void setItem(CamAddressItem item) {
		this.item = item;
	}

	public CamAddressItem getItem() {
		return item;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getPosition() {
		return position;
	}

	/**
	 * Each delegating getter dereferences item without a check, so calling one before setItem
	 * throws a NullPointerException.
	 */
	public String getCountry(){
		return item.getCountry();
	}
	
	public String getLocality(){
		return item.getLocality();
	}
	
	public String getStreet(){
		return item.getStreet();
	}
	
	public String getPost_office_address(){
		return item.getPost_office_address();
	}
	
	public String getExtended_address(){
		return item.getExtended_address();
	}
	
	public String getRegion(){
		return item.getRegion();
	}
	
	public String getPostal_code(){
		return item.getPostal_code();
	}
	
	public List<String> getType(){
		return item.getType();
	}
}
