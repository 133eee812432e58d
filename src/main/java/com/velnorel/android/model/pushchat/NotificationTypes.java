package com.velnorel.android.model.pushchat;

/**
 * Notification type identifiers.
 */
public class NotificationTypes {	
	/**
	 * Values are matched as exact, case-sensitive strings, and the casing is mixed across
	 * constants, so "Official" and "comment" must stay as written.
	 */
	public static final String OFFICIAL = "Official";//Official notification
	public static final String SYSTEM = "System";//System Notification
	public static final String COMMENT = "comment";// Notification for comment information.
	public static final String APPROVAL = "approval";//approval information notification
	public static final String APPROVAL_UPDATE = "approval_update";//approval update information notification
	public static final String CUSTOMIZED_REMINDER = "customized_reminder";//customized notification
	public static final String ORGANIZATION = "Organization";// Organization notification
	public static final String WORKTEAM = "WorkTeam";//WorkTeam notification
	public static final String WORKTEAM_USERID_INVITE_CODE = "WorkTeam_UserId_Invite_Code";//Workteam invitation code notification (UserId)
	public static final String WORKTEAM_MOBILEPHONE_INVITE_CODE = "WorkTeam_MobilePhone_Invite_Code";//Workteam invitation code notification (Mobilephone)
	public static final String NEW_TASK = "new_task";//New Task notification
	public static final String ASSIGN_REMINDER = "assign_reminder";//Assign task reminder.
	public static final String SHARE_REMINDER = "share_reminder";//Share task reminder.
	public static final String REMINDER = "Reminder";// Reminder.
	public static final String AT_ME_ACTIVITY = "at_me_activity";//@me activity notification
	public static final String AT_ME_APPROVAL = "at_me_approval";//approval information include @me 
	public static final String AT_ME_COMMENT = "at_me_comment";//comment information include @me 
	public static final String AT_ME_ALL = "at_me_all";//include @me all
	public static final String TODO_EVENT_REMINDER = "todo_event_reminder";//TODO notification
	public static final String LIKE_ME = "like_me";//like me 
	/**
	 * Separates parts of a push notification title. The separator is three literal dollar signs,
	 * so it must not be passed as a regular expression.
	 */
	public static final String PUSH_NOTIFICATION_TITLE_SPLITTER="$$$";//splitter
}
