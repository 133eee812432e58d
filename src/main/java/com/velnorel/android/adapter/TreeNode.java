/*
 * Holds one node of a tree shown in a list: parentId points at another node's id, and level sets
 * its indentation in TreeViewAdapter. Only the expanded flag can change after construction.
 * hasChildren is a stored flag, not worked out from other nodes.
 */
package com.velnorel.android.adapter;

/**
 * This class represents a data element
 */
public class TreeNode {
	private String accountId;
	private String contentText;
	private int level;
	private int id;
	private int parentId;
	private boolean hasChildren;
	/**
	 * Toggled by TreeViewAdapter when the row's disclosure image is clicked.
	 */
	private boolean isExpanded;
	
	/**
	 * Constructor.
	 */
	public TreeNode(String accountId, String contentText, int level, int id, int parentId, boolean hasChildren, boolean isExpanded) {
		this.contentText = contentText;
		this.level = level;
		this.id = id;
		this.parentId = parentId;
		this.hasChildren = hasChildren;
		this.isExpanded =isExpanded;
		this.accountId = accountId;
	}
	
	public String getAccountId() {
		return accountId;
	}

	public boolean isExpanded() {
		return isExpanded;
	}
	
	public void setExpanded(boolean isExpanded) {
		this.isExpanded = isExpanded;
	}
	
	public String getContentText() {
		return contentText;
	}

	public int getLevel() {
		return level;
	}
	
	public int getId() {
		return id;
	}
	
	public int getParentId() {
		return parentId;
	}
	
	public boolean hasChildren() {
		return hasChildren;
	}
	
	@Override
	public String toString() {
		// The accountId is left out of this text.
		return "Element [contentText=" + contentText + ", level=" + level + ", id="
				+ id + ", parendId=" + parentId + ", hasChildren=" + hasChildren
				+ ", isExpanded=" + isExpanded + "]";
	}

}
