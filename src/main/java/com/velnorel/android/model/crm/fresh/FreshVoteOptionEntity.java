package com.velnorel.android.model.crm.fresh;

import java.io.Serializable;

/**
 * One option of a fresh (feed) vote: its id, its text, the votes it got and its share of all
 * votes as a percent string.
 */
public class FreshVoteOptionEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String content;
	private int count;
	private String percent;

	public FreshVoteOptionEntity(String id, String content, int count, String percent) {
		this.id = id;
		this.content = content;
		this.count = count;
		this.percent = percent;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getPercent() {
		return percent;
	}

	public void setPercent(String percent) {
		this.percent = percent;
	}
}
