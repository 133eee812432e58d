package com.velnorel.android.model;

import java.io.Serializable;

/**
 * A home page panel of the login answer ("panelList"): its id and name.
 */
public class MobilePanelMenu implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
