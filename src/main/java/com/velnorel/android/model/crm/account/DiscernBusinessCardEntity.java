/*
 * Flat holder for one business card's values, with one String per kind, unlike WordsResult, which
 * keeps a list per kind. Every field starts null and is only changed through its setter.
 */
package com.velnorel.android.model.crm.account;

public class DiscernBusinessCardEntity {

	private String COMPANY;
	private String NAME;
	private String MOBILE;
	private String QQ;
	private String TEL;
	private String EMAIL;
	/**
	 * Second telephone slot next to TEL; like QQ, it has no counterpart among the WordsResult
	 * lists, while WordsResult's PC has none here.
	 */
	private String TEL2;
	private String URL;
	private String ADDR;
	private String FAX;
	private String TITLE;

	/**
	 * Accessor names copy the upper-case field names exactly, e.g. setCOMPANY and getCOMPANY.
	 */
	public void setCOMPANY(String COMPANY) {
		this.COMPANY = COMPANY;
	}

	public String getCOMPANY() {
		return COMPANY;
	}

	public void setNAME(String NAME) {
		this.NAME = NAME;
	}

	public String getNAME() {
		return NAME;
	}

	public void setMOBILE(String MOBILE) {
		this.MOBILE = MOBILE;
	}

	public String getMOBILE() {
		return MOBILE;
	}

	public void setQQ(String QQ) {
		this.QQ = QQ;
	}

	public String getQQ() {
		return QQ;
	}

	public void setTEL(String TEL) {
		this.TEL = TEL;
	}

	public String getTEL() {
		return TEL;
	}

	public void setEMAIL(String EMAIL) {
		this.EMAIL = EMAIL;
	}

	public String getEMAIL() {
		return EMAIL;
	}

	public void setTEL2(String TEL2) {
		this.TEL2 = TEL2;
	}

	public String getTEL2() {
		return TEL2;
	}

	public void setURL(String URL) {
		this.URL = URL;
	}

	public String getURL() {
		return URL;
	}

	public void setADDR(String ADDR) {
		this.ADDR = ADDR;
	}

	public String getADDR() {
		return ADDR;
	}

	public void setFAX(String FAX) {
		this.FAX = FAX;
	}

	public String getFAX() {
		return FAX;
	}

	public void setTITLE(String TITLE) {
		this.TITLE = TITLE;
	}

	public String getTITLE() {
		return TITLE;
	}

}
