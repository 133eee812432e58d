/*
 * Serializable menu node: name, label, URL, icon URL, a custom-entity flag and an optional list of
 * child nodes, so menus form a tree of MobileNavMenu objects.
 */
package com.velnorel.android.model;

import java.io.Serializable;
import java.util.List;

public class MobileNavMenu implements Serializable {

	// 菜单名称
	private String menuName;
	// 菜单显示名称
	private String menuLabel;
	// 菜单URL
	private String menuURL;
	// 菜单图标的URL
	private String menuIcon;
	// 是否自定义实体
	private boolean isCustomEntity;
	// 子菜单
	private List<MobileNavMenu> children;

	/**
	 * Leaf form: children stays null, not an empty list, so code walking the tree must check
	 * getChildren for null.
	 */
	public MobileNavMenu(String menuName, String menuLabel, String menuURL,
			String menuIcon, boolean isCustomEntity) {
		this.menuName = menuName;
		this.menuLabel = menuLabel;
		this.menuURL = menuURL;
		this.isCustomEntity = isCustomEntity;
		this.menuIcon = menuIcon;
	}

	/**
	 * Stores the given list itself; later changes to it show up in this menu.
	 */
	public MobileNavMenu(String menuName, String menuLabel, String menuURL,
			String menuIcon, boolean isCustomEntity, List<MobileNavMenu> child) {
		this.menuName = menuName;
		this.menuLabel = menuLabel;
		this.menuURL = menuURL;
		this.menuIcon = menuIcon;
		this.isCustomEntity = isCustomEntity;
		this.children = child;
	}

	/**
	 * Leaves all fields null or false until setters run.
	 */
	public MobileNavMenu() {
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

	public String getMenuURL() {
		return menuURL;
	}

	public void setMenuURL(String menuURL) {
		this.menuURL = menuURL;
	}

	public boolean isCustomEntity() {
		return isCustomEntity;
	}

	public void setCustomEntity(boolean isCustomEntity) {
		this.isCustomEntity = isCustomEntity;
	}

	public String getMenuIcon() {
		return menuIcon;
	}

	public void setMenuIcon(String menuIcon) {
		this.menuIcon = menuIcon;
	}

	/**
	 * Omits children, so nested menus are not printed.
	 */
	@Override
	public String toString() {
		return "MobileNavMenu [menuName=" + menuName + ", menuLabel="
				+ menuLabel + ", menuURL=" + menuURL + ", menuIcon="
				+ menuIcon + ", isCustomEntity=" + isCustomEntity + "]";
	}

	public List<MobileNavMenu> getChildren() {
		return children;
	}

	public void setChildren(List<MobileNavMenu> children) {
		this.children = children;
	}

}
