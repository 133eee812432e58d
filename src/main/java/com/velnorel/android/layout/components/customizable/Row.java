package com.velnorel.android.layout.components.customizable;

import java.io.Serializable;
import java.util.List;

/**
 * A row of a layout section: its cells, left to right.
 */
public class Row implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<Cell> cells;

	public List<Cell> getCells() {
		return cells;
	}

	public void setCells(List<Cell> cells) {
		this.cells = cells;
	}
}
