package com.velnorel.android.model.crm.camcard;

/**
 * One organization from a scanned card: the company name.
 */
public class CamOrganization {

	private Item item;
	private String position;

	public static class Item {
		private String name;
	}

	public String getPosition() {
		return position;
	}

	public String getName() {
		return item.name;
	}
}
