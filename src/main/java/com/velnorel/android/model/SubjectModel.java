package com.velnorel.android.model;

import java.io.Serializable;

/**
 * A subject (account title) of the multi-level subject lookup: its id, name and the label shown for
 * the chosen path.
 */
public class SubjectModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String subjectId;
	private String subjectName;
	private String label;

	public String getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
