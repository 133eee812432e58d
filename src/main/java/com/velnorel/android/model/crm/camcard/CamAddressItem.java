package com.velnorel.android.model.crm.camcard;

import java.util.List;

/**
 * The parts of one address on a scanned card; the lower-case underscore names match the source
 * keys.
 */
public class CamAddressItem {

	private String country;
	private String locality;
	private String street;
	private String post_office_address;
	private String extended_address;
	private String region;
	private String postal_code;
	private List<String> type;

	public String getCountry() {
		return country;
	}

	public String getLocality() {
		return locality;
	}

	public String getStreet() {
		return street;
	}

	public String getPost_office_address() {
		return post_office_address;
	}

	public String getExtended_address() {
		return extended_address;
	}

	public String getRegion() {
		return region;
	}

	public String getPostal_code() {
		return postal_code;
	}

	public List<String> getType() {
		return type;
	}
}
