package com.velnorel.android.model.crm;

import java.io.Serializable;

/**
 * One point of a progress axis: title and content (HTML), and the record it opens (entity and id).
 */
public class Points implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private String content;
	private String objectId;
	private String entityName;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}
}
