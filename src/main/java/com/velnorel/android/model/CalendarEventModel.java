package com.velnorel.android.model;

import java.io.Serializable;

/**
 * One event of the calendar as the server lists it: id, title, start ("yyyy-MM-dd HH:mm..."),
 * its system type and whether it is finished ("1") or not.
 */
public class CalendarEventModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private String start;
	private String systemTypeCode;
	private String systemTypeLabel;
	private String finished;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getStart() {
		return start;
	}

	public void setStart(String start) {
		this.start = start;
	}

	public String getSystemTypeCode() {
		return systemTypeCode;
	}

	public void setSystemTypeCode(String systemTypeCode) {
		this.systemTypeCode = systemTypeCode;
	}

	public String getSystemTypeLabel() {
		return systemTypeLabel;
	}

	public void setSystemTypeLabel(String systemTypeLabel) {
		this.systemTypeLabel = systemTypeLabel;
	}

	public String getFinished() {
		return finished;
	}

	public void setFinished(String finished) {
		this.finished = finished;
	}
}
