package com.velnorel.android.model.rongim;

import java.io.Serializable;

/**
 * A chat discussion group of the current user, as the server lists it: its id, name and portrait.
 */
public class RongGroup implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String portrait;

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

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}
}
