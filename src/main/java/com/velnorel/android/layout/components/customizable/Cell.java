package com.velnorel.android.layout.components.customizable;

import com.velnorel.android.model.PictureUrl;

import java.io.Serializable;
import java.util.List;

/**
 * One field place of a layout row: the field (name, label, type, entity), what the user may do with
 * it (create, update, read), whether it is required ("req", "true"/"false") or computed, and the
 * settings of its component (length or date kind, text rows, number precision, pictures, upload,
 * photograph, automatic location, counted in totals).
 */
public class Cell implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String label;
	private String type;
	private String entity;
	private String defaultValue;
	private String req;
	private int length;
	private int rows;
	private int precision;
	private List<PictureUrl> pictures;
	private boolean allowPhotograph;
	private boolean allowUpload;
	private boolean autoLocation;
	private boolean attendTotal;
	private boolean canCreate = true;
	private boolean canUpdate = true;
	private boolean readable = true;
	private boolean compute;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getEntity() {
		return entity;
	}

	public void setEntity(String entity) {
		this.entity = entity;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getReq() {
		return req;
	}

	public void setReq(String req) {
		this.req = req;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public int getRows() {
		return rows;
	}

	public void setRows(int rows) {
		this.rows = rows;
	}

	public int getPrecision() {
		return precision;
	}

	public void setPrecision(int precision) {
		this.precision = precision;
	}

	public List<PictureUrl> getPictures() {
		return pictures;
	}

	public void setPictures(List<PictureUrl> pictures) {
		this.pictures = pictures;
	}

	public boolean isAllowPhotograph() {
		return allowPhotograph;
	}

	public void setAllowPhotograph(boolean allowPhotograph) {
		this.allowPhotograph = allowPhotograph;
	}

	public boolean isAllowUpload() {
		return allowUpload;
	}

	public void setAllowUpload(boolean allowUpload) {
		this.allowUpload = allowUpload;
	}

	public boolean isAutoLocation() {
		return autoLocation;
	}

	public void setAutoLocation(boolean autoLocation) {
		this.autoLocation = autoLocation;
	}

	public boolean isAttendTotal() {
		return attendTotal;
	}

	public void setAttendTotal(boolean attendTotal) {
		this.attendTotal = attendTotal;
	}

	public boolean isCanCreate() {
		return canCreate;
	}

	public void setCanCreate(boolean canCreate) {
		this.canCreate = canCreate;
	}

	public boolean isCanUpdate() {
		return canUpdate;
	}

	public void setCanUpdate(boolean canUpdate) {
		this.canUpdate = canUpdate;
	}

	public boolean isReadable() {
		return readable;
	}

	public void setReadable(boolean readable) {
		this.readable = readable;
	}

	public boolean isCompute() {
		return compute;
	}

	public void setCompute(boolean compute) {
		this.compute = compute;
	}
}
