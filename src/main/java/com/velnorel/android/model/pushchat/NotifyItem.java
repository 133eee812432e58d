/*
 * A serializable notification entry that sorts by time, newest first. Its identity depends only on
 * its notifyStyle, so two items with the same style are treated as equal even if their ids or
 * contents differ.
 */
package com.velnorel.android.model.pushchat;

import java.io.Serializable;

public class NotifyItem implements Serializable, Comparable<NotifyItem> {

	private static final long serialVersionUID = 1L;
	
	
	private String notifyId;
	private String relatedId;
	private String notifyStyle;
	private String notifyTitle;
	private String notifyContent;
	private long time;
	private int notifyNum;
	private int isRead;
	
	public NotifyItem() {
		super();
	}
	
	public NotifyItem(String notifyId, String notifyStyle, String notifyTitle,
			String notifyContent, int notifyNum, int isRead, long time, String relatedId) {
		super();
		this.notifyId = notifyId;
		this.relatedId = relatedId;
		this.notifyStyle = notifyStyle;
		this.notifyTitle = notifyTitle;
		this.notifyContent = notifyContent;
		this.isRead = isRead;
		this.notifyNum = notifyNum;
		this.time = time;
	}
	
	public String getNotifyId() {
		return notifyId;
	}
	public void setNotifyId(String notifyId) {
		this.notifyId = notifyId;
	}
	
	public String getRelatedId() {
		return relatedId;
	}
	public void setRelatedId(String relatedId) {
		this.relatedId = relatedId;
	}

	public String getNotifyStyle() {
		return notifyStyle;
	}
	public void setNotifyStyle(String notifyStyle) {
		this.notifyStyle = notifyStyle;
	}
	
	public String getNotifyTitle() {
		return notifyTitle;
	}
	public void setNotifyTitle(String notifyTitle) {
		this.notifyTitle = notifyTitle;
	}
	
	public String getNotifyContent() {
		return notifyContent;
	}
	public void setNotifyContent(String notifyContent) {
		this.notifyContent = notifyContent;
	}
	
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}
	
	public int getNotifyNum() {
		return notifyNum;
	}
	public void setNotifyNum(int notifyNum) {
		this.notifyNum = notifyNum;
	}
	
	public int getIsRead() {
		return isRead;
	}
	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}
	
	/**
	 * Uses only notifyStyle, matching equals, so a HashSet or HashMap keeps one item per style.
	 * The multiply binds tighter than the shift, so for the style "a" the result is 97*31=3007,
	 * then 3007>>2=751. Calling this needs a non-null notifyStyle.
	 */
	@Override
	public int hashCode() {
		
		return notifyStyle.hashCode()*31 >>2;
	}
	@Override
	public boolean equals(Object o) {
		boolean ret =false;
		if (o!=null) {
			if (o==this) {
				ret = true;
			}
			else if (o instanceof NotifyItem &&((NotifyItem)o).notifyStyle.equals(this.notifyStyle)) {
				ret = true;				
			}
		}
		return ret;
	}
	
	// newest first
	@Override
	public int compareTo(NotifyItem o) {
		// The arguments are swapped so the order is descending: an item with time 200 sorts before
		// one with time 100.
		return Long.compare(o.time, this.time);
	}
}
