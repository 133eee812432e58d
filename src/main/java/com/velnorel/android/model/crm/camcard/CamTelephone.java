package com.velnorel.android.model.crm.camcard;

import java.util.List;

/**
 * One telephone number from a scanned card; its type tags (for example "cellular" and "voice", or
 * "work" and "facsimile") tell mobile, work phone and fax apart.
 */
public class CamTelephone {

	private Item item;
	private String position;

	public static class Item {
		private String number;
		private List<String> type;
	}

	public String getPosition() {
		return position;
	}

	public String getNumber() {
		return item.number;
	}

	public List<String> getType() {
		return item.type;
	}
}
