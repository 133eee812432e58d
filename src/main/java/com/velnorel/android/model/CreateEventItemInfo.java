package com.velnorel.android.model;

import java.io.Serializable;

/**
 * One entry of a "create" menu read from the server (event types, fresh types, approval
 * types): the label shown and the type code (menuURL) the new record gets.
 */
public class CreateEventItemInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String menuLabel;
	private int menuURL;

	public CreateEventItemInfo() {
	}

	public CreateEventItemInfo(String menuLabel, int menuURL) {
		this.menuLabel = menuLabel;
		this.menuURL = menuURL;
	}

	public String getMenuLabel() {
		return menuLabel;
	}

	public void setMenuLabel(String menuLabel) {
		this.menuLabel = menuLabel;
	}

	public int getMenuURL() {
		return menuURL;
	}

	public void setMenuURL(int menuURL) {
		this.menuURL = menuURL;
	}
}
