package com.velnorel.android.layout.components.customizable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A section of a layout: title, its rows of cells, and how it shows (spread open or folded, field
 * names shown or not, detail lines packed up).
 */
public class CustomizableLayoutSection implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private String isSpread;
	private String isShowFieldName;
	private boolean packUpDetail;
	private List<Row> rows;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIsSpread() {
		return isSpread;
	}

	public void setIsSpread(String isSpread) {
		this.isSpread = isSpread;
	}

	public String getIsShowFieldName() {
		return isShowFieldName;
	}

	public void setIsShowFieldName(String isShowFieldName) {
		this.isShowFieldName = isShowFieldName;
	}

	public boolean getPackUpDetail() {
		return packUpDetail;
	}

	public void setPackUpDetail(boolean packUpDetail) {
		this.packUpDetail = packUpDetail;
	}

	public List<Row> getRows() {
		return rows;
	}

	public void setRows(List<Row> rows) {
		this.rows = rows;
	}

	/**
	 * The cells of all rows in order, row by row.
	 */
	public List<Cell> obtainCells() {
		List<Cell> cells = new ArrayList<Cell>();
		if (rows != null) {
			for (Row row : rows) {
				if (row.getCells() != null) {
					cells.addAll(row.getCells());
				}
			}
		}
		return cells;
	}
}
