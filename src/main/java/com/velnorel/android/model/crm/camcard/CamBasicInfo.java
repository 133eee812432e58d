package com.velnorel.android.model.crm.camcard;

/**
 * One plain value from a scanned card (a formatted name, an e-mail, a title, a URL...), with its
 * position string.
 */
public class CamBasicInfo {

	private String item;
	private String position;

	public String getItem() {
		return item;
	}

	public void setItem(String item) {
		this.item = item;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}
}
