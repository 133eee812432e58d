package com.velnorel.android.model.crm.map;

/**
 * One account of the mobileNearAccount/nearBy reply: its id and name, address, phone, whether
 * it is active, and its location as "longitude,latitude".
 */
public class PoisItem {
	private String accountId;
	private String accountName;
	public String address;
	private String phone;
	private String location;
	private boolean isActive;

	public String getAccountId() {
		return accountId;
	}

	public String getAccountName() {
		return accountName;
	}

	public String getPhone() {
		return phone;
	}

	public String getLocation() {
		return location;
	}

	public boolean isActive() {
		return isActive;
	}
}
