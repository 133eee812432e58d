package com.popup.menu.model;

/** An entry of a popup menu: its title (what a click reports), the text shown and an icon. */
public class ActionItem {

	public final String title;
	public final String text;
	public final int icon;

	public ActionItem(String title, int icon) {
		this(title, title, icon);
	}

	public ActionItem(String title, String text, int icon) {
		this.title = title;
		this.text = text;
		this.icon = icon;
	}
}
