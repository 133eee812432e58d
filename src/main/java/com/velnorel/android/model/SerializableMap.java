package com.velnorel.android.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Carries a map through an Intent as one Serializable extra.
 */
public class SerializableMap implements Serializable {

	private static final long serialVersionUID = 1L;

	private Map map;

	public Map getMap() {
		return map;
	}

	public void setMap(Map map) {
		this.map = map;
	}
}
