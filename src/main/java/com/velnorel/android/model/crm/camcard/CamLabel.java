package com.velnorel.android.model.crm.camcard;

/**
 * One address label from a scanned card: the whole address as a single line.
 */
public class CamLabel {

	private Item item;
	private String position;

	public static class Item {
		private String address;
	}

	public String getPosition() {
		return position;
	}

	public String getAddress() {
		return item.address;
	}
}
