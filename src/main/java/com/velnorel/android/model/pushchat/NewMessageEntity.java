/*
 * A plain data holder for one page of message notifications: the index of the first result, and
 * the list of items on that page, each with its own getter and setter.
 */
package com.velnorel.android.model.pushchat;

import java.util.List;

/**
 * New message notification: a page of notification messages.
 */
public class NewMessageEntity {
	
		private int firstResult;
		private List<MessageNotifyEntityItem> messageList;
		public int getFirstResult() {
			return firstResult;
		}
		public void setFirstResult(int firstResult) {
			this.firstResult = firstResult;
		}
		public List<MessageNotifyEntityItem> getMessageList() {
			return messageList;
		}
		public void setMessageList(List<MessageNotifyEntityItem> messageList) {
			this.messageList = messageList;
		}
}
