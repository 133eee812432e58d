/*
 * Holds one List of Strings per card field, ten in all, so a field can carry several values. Each
 * list stays null until its setter runs, so readers must check for null and choose which element
 * to use.
 */
package com.velnorel.android.model.crm.account;

import java.util.List;

public class WordsResult {

	private List<String> COMPANY;

	private List<String> NAME;

	private List<String> ADDR;

	private List<String> MOBILE;

	private List<String> FAX;

	private List<String> EMAIL;

	/**
	 * The only list with no same-named String in DiscernBusinessCardEntity; that class in turn has
	 * QQ and TEL2, which have no list here, so copying between the two needs these gaps handled.
	 */
	private List<String> PC;

	private List<String> TEL;

	private List<String> TITLE;

	private List<String> URL;

	public void setFAX(List<String> FAX) {
		this.FAX = FAX;
	}

	public List<String> getFAX() {
		return FAX;
	}

	public void setTEL(List<String> TEL) {
		this.TEL = TEL;
	}

	public List<String> getTEL() {
		return TEL;
	}

	public void setNAME(List<String> NAME) {
		this.NAME = NAME;
	}

	public List<String> getNAME() {
		return NAME;
	}

	public void setTITLE(List<String> TITLE) {
		this.TITLE = TITLE;
	}

	public List<String> getTITLE() {
		return TITLE;
	}

	public void setMOBILE(List<String> MOBILE) {
		this.MOBILE = MOBILE;
	}

	public List<String> getMOBILE() {
		return MOBILE;
	}

	public void setPC(List<String> PC) {
		this.PC = PC;
	}

	public List<String> getPC() {
		return PC;
	}

	public void setCOMPANY(List<String> COMPANY) {
		this.COMPANY = COMPANY;
	}

	public List<String> getCOMPANY() {
		return COMPANY;
	}

	public void setURL(List<String> URL) {
		this.URL = URL;
	}

	public List<String> getURL() {
		return URL;
	}

	public void setEMAIL(List<String> EMAIL) {
		this.EMAIL = EMAIL;
	}

	public List<String> getEMAIL() {
		return EMAIL;
	}

	public void setADDR(List<String> ADDR) {
		this.ADDR = ADDR;
	}

	public List<String> getADDR() {
		return ADDR;
	}

}
