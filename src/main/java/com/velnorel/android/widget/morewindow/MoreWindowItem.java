package com.velnorel.android.widget.morewindow;

/**
 * An entry of the "more" popup window: its key (the tag a click reports), the text shown and the code of
 * its icon-font glyph; checked marks the current one.
 */
public class MoreWindowItem {

	private final boolean checked;
	private final String key;
	private final String label;
	private final String iconCode;

	public MoreWindowItem(boolean checked, String key, String label, String iconCode) {
		this.checked = checked;
		this.key = key;
		this.label = label;
		this.iconCode = iconCode;
	}

	public boolean isChecked() {
		return checked;
	}

	public String getKey() {
		return key;
	}

	public String getLabel() {
		return label;
	}

	public String getIconCode() {
		return iconCode;
	}
}
