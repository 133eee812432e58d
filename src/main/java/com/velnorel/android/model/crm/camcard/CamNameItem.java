package com.velnorel.android.model.crm.camcard;

/**
 * The parts of one name on a scanned card; the lower-case underscore names match the source keys.
 */
public class CamNameItem {

	private String family_name;
	private String given_name;
	private String additional_name;
	private String name_prefix;
	private String name_suffix;

	public String getFamily_name() {
		return family_name;
	}

	public String getGiven_name() {
		return given_name;
	}

	public String getAdditional_name() {
		return additional_name;
	}

	public String getName_prefix() {
		return name_prefix;
	}

	public String getName_suffix() {
		return name_suffix;
	}
}
