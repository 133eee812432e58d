package com.velnorel.android.model.crm;

import java.io.Serializable;

/**
 * The place of a home page component on the panel's grid: its top row, left column and width
 * (in grid units), as mobileHome/getLayoutInfo sends them.
 */
public class Layout implements Serializable {

	private int top;
	private int left;
	private int width;
	private int height;

	public int getTop() {
		return top;
	}

	public void setTop(int top) {
		this.top = top;
	}

	public int getLeft() {
		return left;
	}

	public void setLeft(int left) {
		this.left = left;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
