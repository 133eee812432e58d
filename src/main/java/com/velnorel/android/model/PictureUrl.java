/*
 * Holds two URL strings as a mutable pair that the constructor sets together and the setters then
 * change one at a time.
 */
package com.velnorel.android.model;

public class PictureUrl {
	private String dUrl;
	private String saveUrl;

	public PictureUrl(String dUrl, String saveUrl) {
		this.dUrl = dUrl;
		this.saveUrl = saveUrl;
	}

	public String getdUrl() {
		return dUrl;
	}

	public void setdUrl(String dUrl) {
		this.dUrl = dUrl;
	}

	public String getSaveUrl() {
		return saveUrl;
	}

	public void setSaveUrl(String saveUrl) {
		this.saveUrl = saveUrl;
	}

}
