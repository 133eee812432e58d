package com.velnorel.android.model;

import java.io.Serializable;

/**
 * A menu entry of a record home page: the name the code matches on, the label it shows, and an icon.
 */
public class Menu implements Serializable {

	private static final long serialVersionUID = 1L;

	private String menuName;
	private String menuLabel;
	private String menuIcon;

	public Menu() {
	}

	public Menu(String menuName, String menuLabel, String menuIcon) {
		this.menuName = menuName;
		this.menuLabel = menuLabel;
		this.menuIcon = menuIcon;
	}

	public String getMenuName() {
		return menuName;
	}

	public void setMenuName(String menuName) {
		this.menuName = menuName;
	}

	public String getMenuLabel() {
		return menuLabel;
	}

	public void setMenuLabel(String menuLabel) {
		this.menuLabel = menuLabel;
	}

	public String getMenuIcon() {
		return menuIcon;
	}

	public void setMenuIcon(String menuIcon) {
		this.menuIcon = menuIcon;
	}
}
