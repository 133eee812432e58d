/*
 * Pairs one Layout with one Content; both stay null until their setters run, and neither one
 * requires the other.
 */
package com.velnorel.android.model.crm;

public class Data {

	private Layout layout;
	private Content content;

	public void setLayout(Layout layout) {
		this.layout = layout;
	}

	public Layout getLayout() {
		return this.layout;
	}

	public void setContent(Content content) {
		this.content = content;
	}

	public Content getContent() {
		return this.content;
	}

}
