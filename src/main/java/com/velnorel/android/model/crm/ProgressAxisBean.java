package com.velnorel.android.model.crm;

import java.io.Serializable;
import java.util.List;

/**
 * The progress axis of a record home page: its points in time order and the direction it is drawn in.
 */
public class ProgressAxisBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String direction;
	private List<Points> points;

	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	public List<Points> getPoints() {
		return points;
	}

	public void setPoints(List<Points> points) {
		this.points = points;
	}
}
