package com.velnorel.android.model;

/**
 * One entry of the event search history: the record id (contactId) and the text shown for it.
 */
public class EventSearchHistory {

	private String contactId;
	private String content;

	public EventSearchHistory(String contactId, String content) {
		this.contactId = contactId;
		this.content = content;
	}

	public String getContactId() {
		return contactId;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
