/*
 * Carries display settings for an area title: a name, a description, an integer type, two hurdle
 * line strings, flags for showing text and for retract, a free-form font style map and a spacing
 * string. All values come through one constructor whose parameter order differs from the field
 * order (type comes after desc, and the two hurdle line strings come before showText), so callers
 * must follow the signature. Getters and setters only read and write the fields.
 */
package com.velnorel.android.model;

import java.io.Serializable;
import java.util.Map;

public class AreaTitle implements Serializable,Cloneable {
	/**
	 * Keeping this value fixed lets serialized AreaTitle objects load again after compatible class
	 * edits; changing it makes older serialized data fail with InvalidClassException.
	 */
	private static final long serialVersionUID = -5012216517314724078L;

	private String name;
	private int type;
	private String desc;
	
	private boolean showText;
	
	/**
	 * Values are typed Object, so every entry must itself be Serializable for the whole title to
	 * serialize.
	 */
	private Map<String, Object> fontStyle;
	
	private String spacing;
	
	private boolean retract;
	
	private String hurdleLineBorder;
	
	private String hurdleLineColor;
	
	public AreaTitle(String name, String desc, int type,
			String hurdleLineBorder, String hurdleLineColor, boolean showText,
			Map<String, Object> fontStyle, String spacing, boolean retract) {
		this.type = type;
		this.name = name;
		this.desc = desc;
		this.hurdleLineBorder = hurdleLineBorder;
		this.hurdleLineColor = hurdleLineColor;
		this.showText = showText;
		this.fontStyle = fontStyle;
		this.spacing = spacing;
		this.retract = retract;
	}
	
	/**
	 * 复制此对象。
	 * @return 复制的对象。
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Shallow copy: the clone shares the fontStyle map with this object.
		return super.clone();
	}	

	public String getDesc() {
		return desc;
	}

	public Map<String, Object> getFontStyle() {
		return fontStyle;
	}

	public String getHurdleLineBorder() {
		return hurdleLineBorder;
	}

	public String getHurdleLineColor() {
		return hurdleLineColor;
	}

	public String getName() {
		return name;
	}

	public boolean getRetract() {
		return retract;
	}

	public boolean getShowText() {
		return showText;
	}

	public String getSpacing() {
		return spacing;
	}

	public int getType() {
		return type;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setFontStyle(Map<String, Object> fontStyle) {
		this.fontStyle = fontStyle;
	}

	public void setHurdleLineBorder(String hurdleLineBorder) {
		this.hurdleLineBorder = hurdleLineBorder;
	}

	public void setHurdleLineColor(String hurdleLineColor) {
		this.hurdleLineColor = hurdleLineColor;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRetract(boolean retract) {
		this.retract = retract;
	}

	public void setShowText(boolean showText) {
		this.showText = showText;
	}

	public void setSpacing(String spacing) {
		this.spacing = spacing;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return "AreaTitle [type=" + type + ", name=" + name + ", desc=" + desc
				+ ", showText=" + showText + ", fontStyle=" + fontStyle
				+ ", spacing=" + spacing + ", retract=" + retract
				+ ", hurdleLineBorder=" + hurdleLineBorder
				+ ", hurdleLineColor=" + hurdleLineColor + "]";
	}
	
}
