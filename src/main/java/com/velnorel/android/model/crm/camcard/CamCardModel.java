/*
 * Holds a card as thirteen lists: eight of CamBasicInfo for formatted name, email, title, role,
 * note, url, sns and im, and one each of CamTelephone, CamLabel, CamName, CamOrganization and
 * CamAddress. A list per field lets one card carry several values of a kind. Every list starts
 * null, and each getter hands back the stored list reference itself, so changes made through it
 * reach this model.
 */
package com.velnorel.android.model.crm.camcard;

import java.util.List;

public class CamCardModel {

	/**
	 * Shares the CamBasicInfo type with the other seven simple fields, so one piece of code can
	 * read any of them the same way.
	 */
	private List<CamBasicInfo> formatted_name;

	private List<CamBasicInfo> email;

	private List<CamBasicInfo> title;

	private List<CamBasicInfo> role;

	private List<CamBasicInfo> note;

	private List<CamBasicInfo> url;

	private List<CamBasicInfo> sns;

	private List<CamBasicInfo> im;

	private List<CamTelephone> telephone;

	private List<CamLabel> label;

	private List<CamName> name;

	private List<CamOrganization> organization;

	private List<CamAddress> address;
	public List<CamBasicInfo> getFormatted_name() {
		return formatted_name;
	}

	public void setFormatted_name(List<CamBasicInfo> formatted_name) {
		this.formatted_name = formatted_name;
	}

	public List<CamBasicInfo> getEmail() {
		return email;
	}

	public void setEmail(List<CamBasicInfo> email) {
		this.email = email;
	}

	public List<CamBasicInfo> getTitle() {
		return title;
	}

	public void setTitle(List<CamBasicInfo> title) {
		this.title = title;
	}

	public List<CamBasicInfo> getRole() {
		return role;
	}

	public void setRole(List<CamBasicInfo> role) {
		this.role = role;
	}

	public List<CamBasicInfo> getNote() {
		return note;
	}

	public void setNote(List<CamBasicInfo> note) {
		this.note = note;
	}

	public List<CamBasicInfo> getUrl() {
		return url;
	}

	public void setUrl(List<CamBasicInfo> url) {
		this.url = url;
	}

	public List<CamBasicInfo> getSns() {
		return sns;
	}

	public void setSns(List<CamBasicInfo> sns) {
		this.sns = sns;
	}

	public List<CamBasicInfo> getIm() {
		return im;
	}

	public void setIm(List<CamBasicInfo> im) {
		this.im = im;
	}

	public List<CamLabel> getLabel() {
		return label;
	}

	public void setLabel(List<CamLabel> label) {
		this.label = label;
	}

	public List<CamName> getName() {
		return name;
	}

	public void setName(List<CamName> name) {
		this.name = name;
	}

	public List<CamOrganization> getOrganization() {
		return organization;
	}

	public void setOrganization(List<CamOrganization> organization) {
		this.organization = organization;
	}

	public List<CamAddress> getAddress() {
		return address;
	}

	public void setAddress(List<CamAddress> address) {
		this.address = address;
	}


	/**
	 * Telephone accessors sit after the address ones, out of field order; the field itself is
	 * declared between im and label.
	 */
	public List<CamTelephone> getTelephone() {
		return telephone;
	}

	public void setTelephone(List<CamTelephone> telephone) {
		this.telephone = telephone;
	}
}
